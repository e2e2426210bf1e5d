/*
 * Plain stand-in for com.nokia.mid.ui.DirectUtils (Nokia UI API), which no package registry
 * serves. It is not the real API: it holds only the member this game calls,
 * getDirectGraphics(Graphics), and hands back a DirectGraphics that draws on that Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new DirectGraphics(g);
    }
}
