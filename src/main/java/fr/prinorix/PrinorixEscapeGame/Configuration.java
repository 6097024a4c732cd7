package fr.prinorix.PrinorixEscapeGame;

/**
 * Constants for the whole app: URLs, the server address and the game password.
 */
public class Configuration {

    public static final String DEV = "dev";
    public static final String PUBLIC = "public";

    /**
     * Selects between DEV and PUBLIC: DEV when the system property prinorix.config is "dev" (the
     * tests set it), PUBLIC otherwise. DEV points the server addresses at this machine.
     */
    public static final String config = DEV.equals(System.getProperty("prinorix.config")) ? DEV : PUBLIC;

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

    public static String url_eg_serv() {
        return config.equals(DEV) ? "http://127.0.0.1/20ans/eg_serv.php?email=" : "https://www.numerix.example/20ans/eg_serv.php?email=";
    }

    // =============== Domaine

    public static String get_domain_name() {
        return "play.sample-quiz.example";
    }

    public static String get_domain_ip() {
        // The connection screen probes this address on port 80.
        return config.equals(DEV) ? "127.0.0.1" : "203.0.113.8";
    }

    // =============== Password correct

    public static String get_correct_password() {
        return "desmathspartout";
    }

}
