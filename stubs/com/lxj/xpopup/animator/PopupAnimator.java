package com.lxj.xpopup.animator;

/**
 * Stand-in for XPopup's popup animator. Popups of the stand-in show without animation.
 */
public class PopupAnimator {
}
