/*
 * Plain holder with public fields that Gson fills by field name.
 */
package com.alnelia.nuan3.core;

// opencv识别到的一个目标：名称和矩形区域（像素，左上角x/y，宽高），由Gson从json列表填充
public class CascadeInfo {

    public String name;
    public int x;
    public int y;
    public int width;
    public int height;
}
