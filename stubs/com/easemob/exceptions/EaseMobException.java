/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.exceptions), which no registry serves: a failed
 * blocking chat call (not logged in, no user given).
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
