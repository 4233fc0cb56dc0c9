package com.valdania.picture.edit.loginAndVip.model;

/** Posted on EventBus when the logged-in user changed. */
public class UserEvent {
}
