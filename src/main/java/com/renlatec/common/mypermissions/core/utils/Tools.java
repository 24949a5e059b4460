package com.renlatec.common.mypermissions.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * General helpers for files and collections.
 */
public final class Tools {

	private Tools() {
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/**
	 * Writes the given files, by their names, into one zip archive.
	 */
	public static void archive(File zip, File[] files) throws IOException {
		byte[] buffer = new byte[8192];
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File file : files) {
				if (file == null || !file.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(file.getName()));
				try (InputStream in = new FileInputStream(file)) {
					int read;
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
				}
				out.closeEntry();
			}
		}
	}

	// The members below are the ones the MyPermissions engine calls.

	public static final long Second = 1000L;

	public static final long Minute = 60 * Second;

	public static final long Hour = 60 * Minute;

	public static final long Day = 24 * Hour;

	private static final java.util.Random random = new java.util.Random();

	/**
	 * Creates an object through its no-argument constructor, also a private or protected one.
	 */
	public static <T> T createNewInstance(Class<T> type) {
		try {
			java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new com.renlatec.common.mypermissions.core.exceptions.BadImplementationException(
					"Cannot create an instance of " + type.getName() + ": " + e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(java.util.Collection<? extends T> items, Class<T> type) {
		T[] array = (T[]) java.lang.reflect.Array.newInstance(type, items.size());
		return items.toArray(array);
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] append(T[] array, T item) {
		T[] result = (T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), array.length + 1);
		System.arraycopy(array, 0, result, 0, array.length);
		result[array.length] = item;
		return result;
	}

	/**
	 * The array without the first element equal to the given one (the same array when none is).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] removeElement(T[] array, T item) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == null ? item == null : array[i].equals(item)) {
				T[] result = (T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), array.length - 1);
				System.arraycopy(array, 0, result, 0, i);
				System.arraycopy(array, i + 1, result, i, array.length - i - 1);
				return result;
			}
		}
		return array;
	}

	public static <T> boolean contains(T[] array, T item) {
		for (T element : array) {
			if (element == null ? item == null : element.equals(item)) {
				return true;
			}
		}
		return false;
	}

	public static <From, To> To[] map(Class<To> type, com.renlatec.common.mypermissions.core.interfaces.Function<From, To> function, From[] items) {
		java.util.ArrayList<To> result = new java.util.ArrayList<To>();
		for (From item : items) {
			result.add(function.map(item));
		}
		return toArray(result, type);
	}

	public static <T> T[] filter(Class<T> type, com.renlatec.common.mypermissions.core.interfaces.Function<T, Boolean> accept, T[] items) {
		java.util.ArrayList<T> result = new java.util.ArrayList<T>();
		for (T item : items) {
			if (Boolean.TRUE.equals(accept.map(item))) {
				result.add(item);
			}
		}
		return toArray(result, type);
	}

	/**
	 * Throws when the two values are equal: a state the code must never reach.
	 */
	public static void MUST_NEVER_HAPPEN(long value, long forbidden, String message) {
		if (value == forbidden) {
			throw new com.renlatec.common.mypermissions.core.exceptions.MustNeverHappenException(message);
		}
	}

	public static void MUST_NEVER_HAPPEN(Object value, Object forbidden, String message) {
		if (value == null ? forbidden == null : value.equals(forbidden)) {
			throw new com.renlatec.common.mypermissions.core.exceptions.MustNeverHappenException(message);
		}
	}

	public static <T> T[] getEnumValues(Class<T> type) {
		return type.getEnumConstants();
	}

	public static <T> T getRandomEnumValue(Class<T> type) {
		T[] values = type.getEnumConstants();
		return values[random.nextInt(values.length)];
	}

	/**
	 * A random number from 0 up to, not including, the bound.
	 */
	public static int getRandomNumber(int bound) {
		return random.nextInt(bound);
	}

	public static android.graphics.Point getScreenSize(android.content.Context context) {
		android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new android.graphics.Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int dpToPx(android.content.res.Resources resources, int dp) {
		return Math.round(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
	}

	public static float spToPx(android.content.res.Resources resources, float sp) {
		return android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
	}

	public static byte[] readFullyAsByteArray(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	public static String removeHtmlTags(String text) {
		return text == null ? null : text.replaceAll("<[^>]*>", "");
	}

	public static String exceptionToString(String where, Throwable t) {
		java.io.StringWriter writer = new java.io.StringWriter();
		writer.append(where).append(": ");
		if (t != null) {
			t.printStackTrace(new java.io.PrintWriter(writer));
		}
		return writer.toString();
	}

	public static boolean mkdir(File folder) {
		return folder.isDirectory() || folder.mkdirs();
	}
}
