package com.dralevio.offline.music.player.free.bean;

/**
 * Plain holder for one artist entry; both fields stay null until assigned.
 */
public final class Artist {
  /**
   * 歌手 id
   */
  public String id;
  /**
   * 歌手 名字
   */
  public String name;
}
