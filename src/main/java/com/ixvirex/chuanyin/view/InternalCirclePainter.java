/*
 * Marker interface that adds nothing to Painter and only gives painters a distinct type.
 */
package com.ixvirex.chuanyin.view;

public interface InternalCirclePainter extends Painter {

}
