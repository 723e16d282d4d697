/*
 * Wraps a nested, non-static UserinfoBean holding one user name string; a UserinfoBean needs an
 * enclosing UserInfo instance to be created.
 */
package com.renrilia.autocharge.models;

public class UserInfo {

    public UserinfoBean userinfo;

    public class UserinfoBean {
        public String userName;

    }
}
