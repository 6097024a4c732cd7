package fr.prinorix.PrinorixEscapeGame;

/**
 * Constants for the whole app: URLs, the server address and the game password.
 */
public class Configuration {

    public static final String DEV = "dev";
    public static final String PUBLIC = "public";

    /**
     * Selects between DEV and PUBLIC.
     */
    public static final String config = PUBLIC;

    public static final String[] url_img_rebus = {"sample-quiz.example/20ans/alone.jpg", "urlz.fr/8uyp"};

    // =============== Lien

    public static String url_login_error() {
        return "play.sample-quiz.example/abonnement";
    }

    public static String url_cas() {
        return "https://www.edu-portal.example/cas-usagers/login?service=http%3A%2F%2Fplay.sample-quiz.example%2Flogin_check";
    }

    public static String url_cas_2() {
        return "www.edu-portal.example/cas-usagers/login?service=http%3A%2F%2Fplay.sample-quiz.example%2Flogin_check";
    }

    public static String url_login_check() {
        return "login_check";
    }

    // =============== Domaine

    public static String get_domain_name() {
        return "play.sample-quiz.example";
    }

    public static String get_domain_ip() {
        // The connection screen probes this address on port 80.
        return "203.0.113.8";
    }

    // =============== Password correct

    public static String get_correct_password() {
        return "desmathspartout";
    }

}
