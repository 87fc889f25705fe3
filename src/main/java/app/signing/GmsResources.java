package app.signing;

/**
 * Resource ids used by the Play services client code.
 */
public final class GmsResources {

    public static final class IssueResources {

        /**
         * Fixed resource id value; it must match the generated resource table.
         */
        public static int common_google_play_services_unknown_issue = 2131558559;
    }

    public static final class VersionResources {

        /**
         * Fixed resource id value; it must match the generated resource table.
         */
        public static int google_play_services_version = 2131296306;
    }
}
