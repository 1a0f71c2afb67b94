/*
 * Callbacks a signup step calls to pass a User onward or register it.
 */
package com.dalritix.dalritix.fragment;

import com.dalritix.dalritix.util.network.model.User;

public interface SignupFragmentListener {
    void showInvite(User user);
    void showWeight(User user);
    void register(User user);
}
