/*
 * Stand-in for the Matisse image picker's Glide thumbnail engine, written for this project's runs and
 * tests. The system picker draws its own thumbnails, so there is nothing for it to load.
 */
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
