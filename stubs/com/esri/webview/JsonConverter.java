// Stand-in for the host application's JSON helper: Jackson, one shared ObjectMapper.
package com.esri.webview;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InputStream;

public final class JsonConverter {

	/** Shared mapper (compact output, unknown properties ignored); also used by {@link RpcConnection}. */
	public static final ObjectMapper MAPPER = new ObjectMapper()
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
			.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

	private JsonConverter() {
	}

	/** Reads one JSON value of the given type from {@code in} and closes it. */
	public static Object deserializeJsonToJavaObject(InputStream in, Class<?> type) throws IOException {
		try (InputStream input = in) {
			return MAPPER.readValue(input, type);
		}
	}

	/** Writes {@code o} as pretty printed JSON. */
	public static String serializeJavaObjectToJson(Object o) throws IOException {
		return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(o);
	}
}
