/*
 * Wraps a User record behind the RaveUser interface, forwarding each getter to the wrapped record
 * and turning its state string into a RaveUserState. setUserData swaps the record in place, so
 * anyone holding this object sees the new data.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.dao.User;

public class RaveUserImpl implements RaveUser {

    /**
     * Null after the no-argument constructor until setUserData is called; any getter used before
     * then throws NullPointerException.
     */
    private User daoUser;

    public RaveUserImpl() {}

    public RaveUserImpl(User daoUser) {
        this.daoUser = daoUser;
    }

    public void setUserData(User daoUser) {
        this.daoUser = daoUser;
    }

    @Override
    public String getDisplayName() {
        return daoUser.getDisplayName();
    }

    @Override
    public String getUsername() {
        return daoUser.getUsername();
    }

    @Override
    public String getEmail() {
        return daoUser.getEmail();
    }

    @Override
    public String getRaveId() {
        return daoUser.getUuid();
    }

    @Override
    public String getFacebookId() {
        return daoUser.getFbUid();
    }

    @Override
    public String getGooglePlusId() {
        return daoUser.getGplusUid();
    }

    @Override
    public String getThirdPartyId() {
        return daoUser.getThirdPartyId();
    }

    @Override
    public RaveUserState getAccountState() {
        // Matching is exact and case-sensitive: a null state or any other string, for example
        // "Anonymous", maps to NONE.
        String state = daoUser.getState();
        if (state == null) {
            return RaveUserState.NONE;
        } else if (state.equals("anonymous")) {
            return RaveUserState.ANONYMOUS;
        } else if (state.equals("authenticated")) {
            return RaveUserState.AUTHENTICATED;
        } else if (state.equals("personalized")) {
            return RaveUserState.PERSONALIZED;
        } else {
            return RaveUserState.NONE;
        }
    }
}
