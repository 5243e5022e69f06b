package model;

/** An in-app purchase's verification request: the same payload as a subscription's (AdInfo). */
public class AdEvent extends AdInfo {
}
