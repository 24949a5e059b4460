package com.renlatec.common.mypermissions.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.Html;
import android.util.TypedValue;
import android.view.WindowManager;

import com.renlatec.common.mypermissions.core.exceptions.MustNeverHappenException;
import com.renlatec.common.mypermissions.core.interfaces.Function;
import com.renlatec.common.mypermissions.core.interfaces.RandomSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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

	/**
	 * Throws when {@code value} equals {@code invalidValue} (in either order of the two).
	 */
	public static void MUST_NEVER_HAPPEN(Object invalidValue, Object value, String message) {
		if (invalidValue == null ? value == null : invalidValue.equals(value)) {
			throw new MustNeverHappenException(message);
		}
	}

	public static int dpToPx(Resources resources, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
	}

	public static float spToPx(Resources resources, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
	}

	/**
	 * The size of the default display in pixels.
	 */
	public static Point getScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<? extends T> items, Class<T> type) {
		return items.toArray((T[]) Array.newInstance(type, items.size()));
	}

	/**
	 * Maps every item of {@code source} into a new array of {@code type}.
	 */
	@SafeVarargs
	@SuppressWarnings("unchecked")
	public static <From, To> To[] map(Class<To> type, Function<From, To> function, From... source) {
		To[] result = (To[]) Array.newInstance(type, source.length);
		for (int i = 0; i < source.length; i++) {
			result[i] = function.map(source[i]);
		}
		return result;
	}

	/**
	 * The items of {@code source} for which {@code function} answers true, in order.
	 */
	@SafeVarargs
	public static <T> T[] filter(Class<T> type, Function<T, Boolean> function, T... source) {
		List<T> result = new ArrayList<>();
		for (T item : source) {
			if (Boolean.TRUE.equals(function.map(item))) {
				result.add(item);
			}
		}
		return toArray(result, type);
	}

	public static <T> boolean contains(T[] array, T element) {
		for (T item : array) {
			if (item == null ? element == null : item.equals(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A copy of {@code array} with {@code element} added at its end.
	 */
	public static <T> T[] append(T[] array, T element) {
		T[] result = java.util.Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}

	/**
	 * A copy of {@code array} without the elements equal to {@code element}.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] removeElement(T[] array, T element) {
		List<T> result = new ArrayList<>();
		for (T item : array) {
			if (!(item == null ? element == null : item.equals(element))) {
				result.add(item);
			}
		}
		return result.toArray((T[]) Array.newInstance(array.getClass().getComponentType(), result.size()));
	}

	/**
	 * Creates an instance through the (possibly non-public) no-argument constructor.
	 */
	public static <T> T createNewInstance(Class<T> type) {
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new MustNeverHappenException("Cannot create an instance of " + type.getName(), e);
		}
	}

	public static int getRandomNumber(int bound) {
		return RandomSupport.Random.nextInt(bound);
	}

	public static <T extends Enum<T>> T getRandomEnumValue(Class<T> type) {
		T[] values = type.getEnumConstants();
		return values[getRandomNumber(values.length)];
	}

	public static byte[] readFullyAsByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	public static String removeHtmlTags(String html) {
		return Html.fromHtml(html).toString();
	}

	public static boolean mkdir(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}

	public static String exceptionToString(String where, Throwable t) {
		StringWriter writer = new StringWriter();
		writer.append(where).append(": ");
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
