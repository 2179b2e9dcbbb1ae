package cn.com.quanefen.tomato.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Row mapping of a bean: read from the current cursor row, write as column values.
 */
public interface IDB<T> {

    T cursorToBean(Cursor cursor);

    ContentValues beanToValues();
}
