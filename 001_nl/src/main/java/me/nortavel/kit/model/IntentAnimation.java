package me.nortavel.kit.model;

/**
 * How an activity comes in and goes out; TransitionUtils plays the matching anims.
 */
public enum IntentAnimation {
	DEFAULT, SLIDE_HORIZONTAL, SLIDE_UP, SLIDE_DOWN, NONE, FADE_IN
}
