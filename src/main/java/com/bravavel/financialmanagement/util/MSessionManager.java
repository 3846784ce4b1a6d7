/*
 * Eagerly created process-wide singleton holding one mutable map from string keys to arbitrary
 * objects; getSession returns that live map itself.
 */
package com.bravavel.financialmanagement.util;

import java.util.HashMap;

public class MSessionManager {

    private static MSessionManager instance = new MSessionManager();

    public HashMap<String, Object> session;

    private MSessionManager() {
        session = new HashMap<String, Object>();
    }

    public static MSessionManager getInstance() {
        return instance;
    }

    public HashMap<String, Object> getSession() {
        return session;
    }

}
