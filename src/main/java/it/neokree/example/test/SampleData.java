/*
 * Builds a fresh list of fourteen photo URL strings in a fixed order for test screens. Several
 * URLs appear more than once, so callers get the same image at different positions.
 */
package it.neokree.example.test;

import java.util.ArrayList;

/**
 * Generates some sample data
 */
public class SampleData {

    public static ArrayList<String> generateSampleData(){

        // Each call makes a new list, so a caller can add or remove entries without affecting
        // later calls.
        ArrayList<String> data = new ArrayList<>();


        // The list mixes https and plain http addresses, and it holds only strings; nothing here
        // checks that the images can be loaded.
        data.add("https://s-media-cache-ak0.pinimg.com/736x/6b/a5/cb/6ba5cbfc2037b1f8f309c5cc0d0fb6f1.jpg");
        data.add("https://s-media-cache-ak0.pinimg.com/736x/e4/b7/7c/e4b77ca06e1d4a401b1a49d7fadd90d9.jpg");
        data.add("https://s-media-cache-ak0.pinimg.com/736x/d0/57/74/d05774b8b012b8cee7f0baea9d5daa52.jpg");
        data.add("http://cdn.theatlantic.com/static/mt/assets/food/EatingAnimals-SS-Post.jpg");
        data.add("https://s-media-cache-ak0.pinimg.com/736x/d0/57/74/d05774b8b012b8cee7f0baea9d5daa52.jpg");
        data.add("https://s-media-cache-ak0.pinimg.com/736x/6b/a5/cb/6ba5cbfc2037b1f8f309c5cc0d0fb6f1.jpg");
        data.add("https://s-media-cache-ak0.pinimg.com/736x/d0/57/74/d05774b8b012b8cee7f0baea9d5daa52.jpg");
        data.add("https://s-media-cache-ak0.pinimg.com/736x/6b/a5/cb/6ba5cbfc2037b1f8f309c5cc0d0fb6f1.jpg");
        data.add("http://upshout.com/wp-content/uploads/2015/05/baby-animals-panda.jpg");
        data.add("https://s-media-cache-ak0.pinimg.com/736x/ff/c9/3f/ffc93f31a04ece638f96b10328d2f5af.jpg");
        data.add("https://s-media-cache-ak0.pinimg.com/736x/d0/57/74/d05774b8b012b8cee7f0baea9d5daa52.jpg");
        data.add("https://s-media-cache-ak0.pinimg.com/736x/09/df/f2/09dff222d763d10bebcde24c519bae81.jpg");
        data.add("http://thewowstyle.com/wp-content/uploads/2015/04/baby-milk-tea1.jpg");
        data.add("https://s-media-cache-ak0.pinimg.com/736x/09/df/f2/09dff222d763d10bebcde24c519bae81.jpg");

        return data;
    }

}
