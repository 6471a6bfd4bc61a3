package com.quaviro.starpic.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * @category 泛型工具类
 */
public class GenericsUtils {

    /**
     * Shorthand for index 0, the first type argument of the direct superclass.
     */
    public static Class<?> getSuperClassGenricType(final Class<?> clazz) {
        return getSuperClassGenricType(clazz, 0);
    }

    /**
     * 通过反射,获得定义Class时声明的父类的范型参数的类型. 如public EmployeeDao extends BaseDao<Employee,
     * String>
     *
     * @param clazz clazz The class to introspect
     * @param index the Index of the generic ddeclaration,start from 0.
     */
    public static Class<?> getSuperClassGenricType(final Class<?> clazz, final int index) {

        Type genericType = clazz.getGenericSuperclass();

        // A raw superclass, or none at all (null for Object and interfaces), gives Object.class
        // instead of throwing.
        if (!(genericType instanceof ParameterizedType)) {
            return Object.class;
        }

        Type[] params = ((ParameterizedType) genericType).getActualTypeArguments();

        if (index >= params.length || index < 0) {
            return Object.class;
        }
        // A type variable or nested generic such as List<String> is not a Class, so it also falls
        // back to Object.class.
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }

        return (Class<?>) params[index];
    }

}
