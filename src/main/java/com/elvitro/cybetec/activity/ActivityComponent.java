/*
 * Declares one inject method per fragment type under the activity scope annotation, so an
 * implementation can fill that fragment's injectable members; a fragment type not listed here has
 * no injection method.
 */
package com.elvitro.cybetec.activity;

import com.elvitro.cybetec.fragment.payment.PaymentFragment;
import com.elvitro.cybetec.fragment.qa.QAFragment;
import com.elvitro.cybetec.fragment.tab.AwesomeRewardsFragment;
import com.elvitro.cybetec.fragment.venue.VenueFragment;
import com.elvitro.cybetec.fragment.venue.VenuesListFragment;
import com.elvitro.cybetec.scope.ActivityScope;

@ActivityScope
public interface ActivityComponent {

	void inject(QAFragment qaFragment);

	void inject(PaymentFragment paymentFragment);

	void inject(VenuesListFragment venuesListFragment);

	void inject(VenueFragment venueFragment);

	void inject(AwesomeRewardsFragment awesomeRewardsFragment);
}
