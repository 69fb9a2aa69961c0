/*
 * Exposes the cloud-message permission name in Android's Manifest.permission layout.
 */
package it.neokree.example;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="asia.sampleuser.appmaker.permission.C2D_MESSAGE";
    }
}
