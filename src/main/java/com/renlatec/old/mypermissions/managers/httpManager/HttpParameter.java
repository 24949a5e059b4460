package com.renlatec.old.mypermissions.managers.httpManager;

/**
 * A query parameter; two parameters with the same name and value are equal.
 */
public class HttpParameter {

	public final String name;

	public final String value;

	public HttpParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HttpParameter)) {
			return false;
		}
		HttpParameter other = (HttpParameter) o;
		return name.equals(other.name) && (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + (value == null ? 0 : value.hashCode());
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
