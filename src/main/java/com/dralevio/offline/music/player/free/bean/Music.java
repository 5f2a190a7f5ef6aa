/*
 * Holds one track's id, author, title, lyrics, picture and address, and moves it between Android
 * components as a Parcelable. The constructor that takes a Parcel, writeToParcel and
 * readFromParcel all handle the fields in one fixed order, and clone and toString copy or print
 * the same six fields.
 */
package com.dralevio.offline.music.player.free.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class Music implements Parcelable {
  /**
   * Android uses this to rebuild Music objects and arrays when they are unparcelled, for example
   * from Intent extras.
   */
  public static final Creator<Music> CREATOR = new Creator<Music>() {
    @Override public Music createFromParcel(Parcel in) {
      return new Music(in);
    }

    @Override public Music[] newArray(int size) {
      return new Music[size];
    }
  };

  /**
   * 音乐 id
   */
  public String id;
  /**
   * 作者
   */
  public String author;
  /**
   * 标题
   */
  public String title;
  /**
   * 歌词
   */
  public String lrc;
  /**
   * 图片
   */
  public String pic;
  /**
   * 地址
   */
  public String url;

  public Music() { }

  /**
   * The read order must match writeToParcel exactly (id, title, author, pic, url, lrc), which
   * differs from the declaration order. Swapping two reads would put one string into the wrong
   * field.
   */
  protected Music(Parcel in) {
    this.id = in.readString();
    this.title = in.readString();
    this.author = in.readString();
    this.pic = in.readString();
    this.url = in.readString();
    this.lrc = in.readString();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.title);
    dest.writeString(this.author);
    dest.writeString(this.pic);
    dest.writeString(this.url);
    dest.writeString(this.lrc);
  }

  /**
   * Refills this existing object in place, using the same order as writeToParcel.
   */
  public void readFromParcel(Parcel source) {
    this.id = source.readString();
    this.title = source.readString();
    this.author = source.readString();
    this.pic = source.readString();
    this.url = source.readString();
    this.lrc = source.readString();
  }

  /**
   * Builds a new Music that shares the six string references. It does not call Object.clone.
   */
  public Music clone() {
    Music target = new Music();
    target.id = this.id;
    target.title = this.title;
    target.author = this.author;
    target.pic = this.pic;
    target.url = this.url;
    target.lrc = this.lrc;

    return target;
  }

  @Override public String toString() {
    return "Music{" +
      "id='" +
      id +
      '\'' +
      ", author='" +
      author +
      '\'' +
      ", title='" +
      title +
      '\'' +
      ", lrc='" +
      lrc +
      '\'' +
      ", pic='" +
      pic +
      '\'' +
      ", url='" +
      url +
      '\'' +
      '}';
  }
}
