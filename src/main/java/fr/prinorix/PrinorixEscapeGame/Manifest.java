/*
 * Exposes a custom permission name as a string constant for code that refers to it.
 */
package fr.prinorix.PrinorixEscapeGame;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "fr.prinorix.PrinorixEscapeGame.permission.C2D_MESSAGE";
    }
}
