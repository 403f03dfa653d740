package com.kk.poem.server;

import java.util.LinkedHashSet;
import java.util.Set;

/** Part of the stand-in for the app's server: a user account. */
public final class User {
    public String userId;
    public String nickname;
    public String portrait;
    public String sportrait;
    public String tags;
    /** 2 is a "master" who may create topics. */
    public int type;
    /** 2 is certified. */
    public int approveAuth;
    public int groupAuth;
    /** 0 unset, 1 male, 2 female. */
    public int gender;
    /** Epoch milliseconds. */
    public long birthday;
    /** Ids of the users this one follows. */
    public final Set<String> following = new LinkedHashSet<>();
}
