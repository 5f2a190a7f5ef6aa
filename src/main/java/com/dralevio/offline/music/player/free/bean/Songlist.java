/*
 * Holds a song list's id and title, and prints them as Songlist{id='a', title='b'}.
 */
package com.dralevio.offline.music.player.free.bean;

public final class Songlist {
  /**
   * 歌单 id
   */
  public String id;
  /**
   * 歌单 title
   */
  public String title;

  @Override public String toString() {
    return "Songlist{" +
      "id='" +
      id +
      '\'' +
      ", title='" +
      title +
      '\'' +
      '}';
  }
}
