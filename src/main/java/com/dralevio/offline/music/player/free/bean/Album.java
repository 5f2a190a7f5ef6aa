package com.dralevio.offline.music.player.free.bean;

/**
 * Plain holder for one album entry; every field stays null until assigned.
 */
public final class Album {
  /**
   * 专辑 id
   */
  public String id;
  /**
   * 专辑标题
   */
  public String name;
  /**
   * 专辑 图片
   */
  public String pic;
  /**
   * 专辑 作者
   */
  public String author;
}
