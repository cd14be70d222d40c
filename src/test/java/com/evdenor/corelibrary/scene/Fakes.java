/*
 * Builds interface fakes for tests with a JDK dynamic proxy. A lookup table keyed by method name
 * supplies the answers, and other methods get a default value chosen by their return type.
 */
package com.evdenor.corelibrary.scene;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Interface fakes for tests: named methods give the given answers, all others return 0, false or
 * null.
 */
public final class Fakes {

    private Fakes() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T fake(Class<T> type, Object... methodAnswers) {
        // methodAnswers alternates a method name and its answer; an odd count makes
        // methodAnswers[i + 1] throw ArrayIndexOutOfBoundsException.
        final Map<String, Object> answers = new HashMap<>();
        for (int i = 0; i < methodAnswers.length; i += 2) {
            answers.put((String) methodAnswers[i], methodAnswers[i + 1]);
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Matching is by name only, so every overload of a named method returns the same
            // answer, and the answer object is returned as given on each call.
            if (answers.containsKey(method.getName())) {
                return answers.get(method.getName());
            }
            // Calls to hashCode, equals and toString also reach this handler, so by default they
            // return 0, false and null.
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            // Every other return type, object types and void included, gets null.
            return null;
        });
    }
}
