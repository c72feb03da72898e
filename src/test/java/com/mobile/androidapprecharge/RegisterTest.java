package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ShopTestBase {

    @Test
    public void spinnersListWhatTheServerHolds() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        Spinner users = register.findViewById(R.id.spUsers);
        Spinner states = register.findViewById(R.id.spState);
        waitFor(() -> users.getAdapter() != null && states.getAdapter() != null);
        assertEquals(3, users.getAdapter().getCount());
        assertEquals("Select Usertype", users.getAdapter().getItem(0));
        assertEquals("Seller", users.getAdapter().getItem(2));
        assertEquals(4, states.getAdapter().getCount());
        assertEquals("Select State", states.getAdapter().getItem(0).toString());
        assertEquals("Maharashtra", states.getAdapter().getItem(1).toString());
    }
}
