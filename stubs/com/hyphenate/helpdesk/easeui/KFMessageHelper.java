/*
 * Stand-in for the help desk UI kit's KFMessageHelper (Hyphenate easeui, served by no registry):
 * the base that the app's own card helper (ChopKfMessageHelper) extends; it adds nothing here.
 */
package com.hyphenate.helpdesk.easeui;

public class KFMessageHelper {
}
