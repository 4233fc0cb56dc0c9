package com.valdania.picture.edit.ads;

// Posted when no interstitial ad is shown.
public class AdDialogCloseEvent {
}
