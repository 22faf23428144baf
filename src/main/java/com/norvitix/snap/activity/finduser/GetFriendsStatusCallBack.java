/*
 * Lets the friend-result handler rebuild the list or show the login prompt.
 */
package com.norvitix.snap.activity.finduser;

interface GetFriendsStatusCallBack {
    void reload();
    void removeReload();
}
