package com.cybetec.neutron;

public final class R {

    public static final class string {

        public static final int cancelling_non_zero_balance = 2131296493;
        public static final int cancelling_voided_items = 2131296494;
        public static final int card_declined = 2131296497;
        public static final int high_traffic = 2131296644;
        public static final int joda_time_android_date_time = 2131296317;
        public static final int joda_time_android_preposition_for_date = 2131296318;
        public static final int joda_time_android_preposition_for_time = 2131296319;
        public static final int joda_time_android_relative_time = 2131296320;
        public static final int unknown_tab = 2131297006;
        public static final int card_not_accepted = 2131296504;
        public static final int tab_busy = 2131296892;
        public static final int tab_already_paid = 2131296890;
        public static final int venue_not_available = 2131297026;
        public static final int venue_system_down = 2131297027;
        public static final int connectivity_issues = 2131296533;
    }
}
