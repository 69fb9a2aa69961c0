/*
 * Plain holder for the localized UI strings that SingleTon fills with Gson from the cached or
 * server terms JSON and reads for relative times, toasts and the blocked-app dialog.
 */
package it.neokree.example;

public class Terms {
        /**
         * Gson matches these fields to JSON keys by exact name, so a field whose key is absent
         * stays null after parsing.
         */
        public String  language,
      language_name,

      // Profile
      photos,
      event_photos,
      albums,
      events,
      about,
      notices,
      feed,
      // Time Ago
      hours_ago,
      days_ago,
      one_day_ago,
      minutes_ago,
      less_than_minute_ago,
      about_one_hour_ago,
      one_month_ago,
      months_ago,
      years_ago,

      // Etc
      update_available,
      update_now,
      facebook_loggedout_message,
      facebook_connected_message,
      login_to_facebook_for_action_message,
      app_is_blocked_message,
      app_update_message,
      no_internet_message,
      facebook_cant_connect_message,
      connect_facebook,
      logout_facebook,
      settings,
      general,
      select_language,
      ok,
      cancel,
      version,
      people_are_going,
      yes,
      no,
      share,

      // Interactions
      liked,
      like_removed,
      likes,
      comments,
      comment_posted,

      // Purchase Ticket
      navigate,
      later,
      tickets,
      loading;
}
