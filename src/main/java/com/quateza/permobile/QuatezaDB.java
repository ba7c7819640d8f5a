package com.quateza.permobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes beans in one SQLite database file of the app. The table is the class's simple
 * name, the columns are its declared non-static fields and the key column is "id". Each call opens
 * the file and closes it again, so it always sees the file as it is now and leaves no connection
 * open.
 */
public class QuatezaDB {
	private final File file;

	private QuatezaDB(File file) {
		this.file = file;
	}

	/** The app's database file context.getDatabasePath(dbName). */
	public static QuatezaDB create(Context context, String dbName) {
		return new QuatezaDB(context.getDatabasePath(dbName));
	}

	private SQLiteDatabase open() {
		file.getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	/** The row whose id is the given one, or null. */
	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "SELECT * FROM " + clazz.getSimpleName() + " WHERE id=?",
				new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** The rows matching a where clause given as SQL. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, "SELECT * FROM " + clazz.getSimpleName() + " WHERE " + strWhere, null);
	}

	/** Writes every column but id into the row with the bean's id. */
	public void update(Object entity) {
		update(entity, "id=?", new String[] { String.valueOf(get(idField(entity.getClass()), entity)) });
	}

	/** Writes every column but id into the rows matching a where clause given as SQL. */
	public void update(Object entity, String strWhere) {
		update(entity, strWhere, null);
	}

	private void update(Object entity, String where, String[] args) {
		SQLiteDatabase db = open();
		try {
			db.update(entity.getClass().getSimpleName(), values(entity), where, args);
		} finally {
			db.close();
		}
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = open();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			try {
				while (cursor.moveToNext()) {
					T entity = clazz.getDeclaredConstructor().newInstance();
					for (Field field : columns(clazz)) {
						int index = cursor.getColumnIndex(field.getName());
						if (index >= 0 && !cursor.isNull(index)) {
							field.set(entity, read(cursor, index, field.getType()));
						}
					}
					list.add(entity);
				}
			} finally {
				cursor.close();
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
		return list;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		}
		return cursor.getString(index);
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			if (field.getName().equals("id")) {
				continue;
			}
			Object value = get(field, entity);
			String key = field.getName();
			if (value == null) {
				values.putNull(key);
			} else if (value instanceof Integer) {
				values.put(key, (Integer) value);
			} else {
				values.put(key, value.toString());
			}
		}
		return values;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> clazz) {
		try {
			Field field = clazz.getDeclaredField("id");
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(clazz.getName() + " has no id", e);
		}
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
