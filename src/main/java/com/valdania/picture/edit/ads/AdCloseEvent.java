package com.valdania.picture.edit.ads;

// Posted when a full-screen video ad has been closed or skipped.
public class AdCloseEvent {
}
