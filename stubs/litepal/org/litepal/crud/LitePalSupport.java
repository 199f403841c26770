/*
 * Replacement for LitePal's LitePalSupport (LitePal is served by no registry reachable here). A
 * model that extends it is a table of the SQLite database litepal.db, named after the class, with
 * an id column and a text column per own field of the class (the models here have String fields).
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePalSupport {

    /**
     * The row of this object, 0 while it is not saved.
     */
    private long id;

    /**
     * Inserts this object as a new row and keeps the row's id.
     */
    public void save() {
        // This always inserts a new row and returns nothing. LitePal's save() updates an already
        // saved row instead and returns a boolean.
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                // Any field that is not a String throws ClassCastException here, whereas LitePal
                // stores other field types too.
                values.put(field.getName(), (String) field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase database = open(getClass());
        try {
            id = database.insertOrThrow(getClass().getSimpleName(), null, values);
        } finally {
            database.close();
        }
    }

    /**
     * Removes this object's row.
     */
    public void delete() {
        SQLiteDatabase database = open(getClass());
        try {
            database.delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
            id = 0;
        } finally {
            database.close();
        }
    }

    /**
     * The rows of the model class that match the where clause (all rows for null), oldest first.
     */
    public static <T extends LitePalSupport> List<T> query(Class<T> modelClass, String where, String[] args) {
        List<T> models = new ArrayList<>();
        List<Field> columns = columns(modelClass);
        SQLiteDatabase database = open(modelClass);
        try (Cursor cursor = database.query(modelClass.getSimpleName(), null, where, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                ((LitePalSupport) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                for (Field field : columns) {
                    field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            database.close();
        }
        return models;
    }

    private static SQLiteDatabase open(Class<?> modelClass) {
        SQLiteDatabase database = LitePalApplication.getContext()
                .openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        StringBuilder sql = new StringBuilder("create table if not exists ")
                .append(modelClass.getSimpleName()).append(" (id integer primary key autoincrement");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(field.getName()).append(" text");
        }
        database.execSQL(sql.append(")").toString());
        return database;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
