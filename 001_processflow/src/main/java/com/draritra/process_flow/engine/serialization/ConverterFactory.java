/*
 * Picks a converter class for a value by its runtime type and returns a new instance of it. The
 * inbound and outbound tables are static state that every caller shares. When no class matches,
 * the value is null, or instantiation fails, callers get an IdentityConverter. The class also
 * holds the password encryption helper that ValEvaluator uses to decrypt template text.
 */
package com.draritra.process_flow.engine.serialization;

import com.draritra.process_flow.encryption.IPassword2EncryptionUtil;
import com.draritra.process_flow.val.IPFGlideElement;
import com.draritra.process_flow.val.Val;

import java.util.HashMap;
import java.util.Map;

public class ConverterFactory {

    private static final Map<Class<?>, Class<? extends IValConverter<?>>> inbound = new HashMap<Class<?>, Class<? extends IValConverter<?>>>();
    private static final Map<Class<?>, Class<? extends IValConverter<?>>> outbound = new HashMap<Class<?>, Class<? extends IValConverter<?>>>();
    private static IPassword2EncryptionUtil password2EncryptionUtil;

    static {
        // Only inbound entries are registered here, so outbound lookups return an
        // IdentityConverter until registerOutboundConverter adds one.
        registerInboundConverter(Val.class, ValConverter.class);
        registerInboundConverter(IPFGlideElement.class, PFGlideElementConverter.class);
        registerInboundConverter(PlanProxy.class, PlanProxyInboundConverter.class);
    }

    public static void registerInboundConverter(Class<?> type, Class<? extends IValConverter<?>> converter) {
        // Registering a type again replaces its converter.
        inbound.put(type, converter);
    }

    public static void registerOutboundConverter(Class<?> type, Class<? extends IValConverter<?>> converter) {
        outbound.put(type, converter);
    }

    public static <T> IValConverter<? super T> getInboundConverterFor(T newValue) {
        Class<? extends IValConverter<? super T>> clazz = findConverter(newValue, inbound);
        if(null != clazz) {
            try {
                // The converter class needs an accessible no-arg constructor. On failure the error
                // is printed and the identity converter is returned.
                return clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                System.out.println("error instantiating " + clazz.getCanonicalName() + " defaulting to IdentityConverter");
            }
        }
        return new IdentityConverter<T>();
    }

    /**
     * An exact class match wins. Otherwise the first assignable key in HashMap iteration order is
     * used, so a Val subclass without its own entry resolves to ValConverter. A null value or no
     * match returns null.
     */
    static <T> Class<? extends IValConverter<? super T>> findConverter(T newValue, Map<Class<?>, Class<? extends IValConverter<?>>> converterMap) {
        Class<? extends IValConverter<? super T>> clazz = null;

        if(null != newValue) {
            if(converterMap.containsKey(newValue.getClass())) {
                clazz = (Class<? extends IValConverter<? super T>>) converterMap.get(newValue.getClass());
            } else {
                for(Class<?> converterClass : converterMap.keySet()) {
                    if(converterClass.isAssignableFrom(newValue.getClass())) {
                        clazz = (Class<? extends IValConverter<? super T>>) converterMap.get(converterClass);
                        break;
                    }
                }
            }
        }
        return clazz;
    }

    public static <T> IValConverter<? super T> getOutboundConverterFor(T newValue) {
        Class<? extends IValConverter<? super T>> clazz  = findConverter(newValue, outbound);
        if(null != clazz) {
            try {
                return clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
            }
        }
        return new IdentityConverter<T>();
    }

    public static IPassword2EncryptionUtil getPassword2EncryptionUtil() {
        return password2EncryptionUtil;
    }

    /**
     * The helper is null until this is called, so it must be set before ValEvaluator decrypts
     * anything.
     */
    public static void setPassword2EncryptionUtil(IPassword2EncryptionUtil password2Util) {
        password2EncryptionUtil = password2Util;
    }
}
