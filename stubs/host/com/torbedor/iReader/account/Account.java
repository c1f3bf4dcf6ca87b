// Stand-in for the host app's account: the signed-in user's name (setting host.user, see HostConfig).
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.HostConfig;

public class Account {

    private static final Account INSTANCE = new Account();

    private Account() {
    }

    public static Account getInstance() {
        return INSTANCE;
    }

    public String getUserName() {
        return HostConfig.user();
    }
}
