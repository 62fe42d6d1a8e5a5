/*
 * Saves, loads and deletes a project record (the main entity inside an XmxxDTO) together with its
 * related records, driven by reflection over the DTO class's fields. Each field carrying
 * @XmglxxJSON is routed by its serviceClass. The default XmglxxServiceUtil handles a single
 * BaseXmglxx value or an iterable of them, and resolves the list element type through generic
 * superclasses; any other serviceClass is fetched as a Spring bean and used as a
 * BaseXmglxxService. After the annotated fields, the ModelRelateInfo rows for the main service's
 * table link each kzglxx entry to a related table handled through EntityServiceUtil. Saving
 * deletes existing related rows before writing new ones, so the main entity must be saved first to
 * supply the xmid.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.bean.BeanUtil;

import com.garralin.base.metadata.domain.ModelRelateInfo;
import com.garralin.base.metadata.service.ModelRelateInfoService;
import com.garralin.zbph.biz.annotation.XmglxxJSON;
import com.garralin.zbph.biz.constant.base.EnumGlxxOpertype;
import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.base.BaseXmglxx;
import com.garralin.zbph.biz.dto.base.XmxxDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;
import com.garralin.zbph.biz.service.base.BaseXmglxxService;
import com.garralin.zbph.biz.supoort.FieldUtil;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XmxxManagerServiceUtil {


    /**
     * Saves the main entity first so its xmid exists, then deletes the related rows of every
     * non-ignored annotated field and every relate table before inserting the DTO's current
     * values, so stored related data ends up mirroring the DTO instead of being merged. A field
     * left null in the DTO therefore has its stored rows deleted and nothing re-inserted. Returns
     * the xmid of the saved entity.
     */
    public static <T extends XmxxDTO<E>, E extends AbstractXmxx, F extends AbstractXmxxService<E>> String saveOrUpdate(F service, T xmxxDto, SysUser sysUser) {
        service.saveOrUpdate(xmxxDto.getXmxx(), sysUser);
        String xmid = xmxxDto.getXmxx().getXmid();

        // The runtime class is used, so annotations and generic bindings declared on a DTO
        // subclass are seen.
        Class classT = xmxxDto.getClass();
        // Fields whose ignoreOpers contains SaveOrUpdate are neither deleted nor rewritten, so
        // their stored rows survive unchanged.
        List<String> ignoreFields = getIgnoreFields(EnumGlxxOpertype.SaveOrUpdate, classT);
        //删除后重新save
        deleteByXmidWithoutXmxx(service, xmid, ignoreFields, classT);
        List<Field> fields = getAllFields(classT);
        XmglxxServiceUtil xmglxxServiceUtil = new XmglxxServiceUtil<>();
        for (Field f : fields) {
            try {
                f.setAccessible(true);
                // Skips null values, ignored fields and the xmxx field itself (its name derived
                // from the getter reference), since the main entity was already saved above.
                if (f.get(xmxxDto) == null || ignoreFields.contains(f.getName()) || f.getName().equals(FieldUtil.getFieldName(XmxxDTO<?>::getXmxx)))
                    continue;
                XmglxxJSON xmglxxJSON = f.getAnnotation(XmglxxJSON.class);
                if (null == xmglxxJSON)
                    continue;
                String tag = xmglxxJSON.tag();
                // Collects this field's values so that each field produces exactly one batch call.
                List list = new ArrayList<>();
                //list或者base类型的 只能通过XmglxxServiceUtil处理
                if (xmglxxJSON.serviceClass() == XmglxxServiceUtil.class) {
                    // A single BaseXmglxx value is sent as a one-element list.
                    if (BaseXmglxx.class.isAssignableFrom(f.getType())) {
                        //单个元素
                        list.add(f.get(xmxxDto));
                    } else if (Iterable.class.isAssignableFrom(f.getType())) {
                        ParameterizedType pt = (ParameterizedType) f.getGenericType();

                        // The element type may come from a superclass type argument, so it is
                        // resolved against the DTO class before the BaseXmglxx check below.
                        Class<?> genericClazz = resolveListGenericClass(f,classT);

                        //检查是否继承于目标类
                        if (!BaseXmglxx.class.isAssignableFrom(genericClazz)) {
                            //抛异常
                            throw new RuntimeException(String.format("字段%s,非%s类型,需指定serviceClass", f.getName(), BaseXmglxx.class.getSimpleName()));
                        }

                        Iterator iterator = ((Iterable) f.get(xmxxDto)).iterator();
                        while (iterator.hasNext()) {
                            list.add(iterator.next());
                        }
                    } else {
                        // On the default path only BaseXmglxx values or iterables are accepted;
                        // any other field type aborts the whole save.
                        throw new RuntimeException(String.format("字段%s,类型为%s,暂不支持XmglxxJSON注解", f.getName(), f.getType().getName()));
                    }
                    // Passes the main entity and the field's tag so the written rows are tied to
                    // this record and kind.
                    xmglxxServiceUtil.batchInsertOrUpdate(sysUser, xmxxDto.getXmxx(), list, tag);
                } else {
                    // Any other serviceClass is taken from the Spring context and cast; no
                    // element-type check is made on this path, and a non-iterable value is sent as
                    // a one-element list.
                    BaseXmglxxService xmglxxService = (BaseXmglxxService) SpringContextUtil.getBean(xmglxxJSON.serviceClass());
                    if (Iterable.class.isAssignableFrom(f.getType())) {
                        Iterator iterator = ((Iterable) f.get(xmxxDto)).iterator();
                        while (iterator.hasNext()) {
                            list.add(iterator.next());
                        }
                    } else {
                        list.add(f.get(xmxxDto));
                    }
                    xmglxxService.batchInsertOrUpdate(sysUser, xmxxDto.getXmxx(), list, tag);
                }
            } catch (Exception exception) {
                // The loop stops at the first failing field; fields handled before it have already
                // been written.
                throw new RuntimeException(exception);
            }
        }
        //控制关联表
        ModelRelateInfoService modelRelateInfoService = (ModelRelateInfoService) SpringContextUtil.getBean(ModelRelateInfoService.class);
        // Related-table maps are written only when kzglxx is non-empty, and a relate info whose
        // mapName is absent from kzglxx is skipped, although its rows were already deleted above.
        if (xmxxDto.getKzglxx() != null && xmxxDto.getKzglxx().size() > 0) {
            String mainTableName = service.getTableName();
            List<ModelRelateInfo> relateInfoList = modelRelateInfoService.findByMainTableName(mainTableName);
            for (ModelRelateInfo relateInfo : relateInfoList) {
                if (!xmxxDto.getKzglxx().containsKey(relateInfo.getMapName()))
                    continue;
                EntityServiceUtil entityServiceUtil = new EntityServiceUtil(relateInfo.getRelTableName());
                List<Map> kzglxx = xmxxDto.getKzglxx().get(relateInfo.getMapName());
                // Stamps each row map with the xmid under the relate info's foreign-key field
                // name, changing the caller's maps, so every saved row points at this record.
                kzglxx.forEach(f -> f.put(relateInfo.getRelFieldName(), xmid));
                entityServiceUtil.batchSaveOrUpdate(xmxxDto.getKzglxx().get(relateInfo.getMapName()), sysUser);
            }
        }

        return xmid;
    }

    /**
     * Builds an empty DTO of classT, loads the main entity by xmid, fills each annotated field
     * through its public setter, and finally fills kzglxx with one list per relate info of the
     * main table.
     */
    public static <T extends XmxxDTO<E>, E extends AbstractXmxx, F extends AbstractXmxxService<E>> T detailByXmid(F service, String xmid, Class<T> classT) {
        T defult = getDefault(classT);
        defult.setXmxx(service.findById(xmid));
        List<Field> fields = getAllFields(classT);
        // Fields with Detail in ignoreOpers are not queried and keep their default value.
        List<String> ignoreFields = getIgnoreFields(EnumGlxxOpertype.Detail, classT);
        XmglxxServiceUtil xmglxxServiceUtil = new XmglxxServiceUtil<>();
        for (Field f : fields) {
            try {
                f.setAccessible(true);
                if (f.getName().equals(FieldUtil.getFieldName(XmxxDTO<?>::getXmxx)) || ignoreFields.contains(f.getName()))
                    continue;
                XmglxxJSON xmglxxJSON = f.getAnnotation(XmglxxJSON.class);
                if (null == xmglxxJSON)
                    continue;
                //服务tag
                String tag = xmglxxJSON.tag();
                //字段赋值方法
                Method method = classT.getMethod(getSetMethodName(f.getName()), f.getType());
                if (xmglxxJSON.serviceClass() == XmglxxServiceUtil.class) {
                    if (BaseXmglxx.class.isAssignableFrom(f.getType())) {
                        // A single-value field receives only the first result; with no result the
                        // setter is not called and the field keeps its default.
                        List result = xmglxxServiceUtil.findByXmxx(defult.getXmxx(), tag, f.getType());
                        if (result != null && result.size() > 0)
                            //字段赋值
                            method.invoke(defult, result.get(0));

                    } else if (Iterable.class.isAssignableFrom(f.getType())) {
                        ParameterizedType pt = (ParameterizedType) f.getGenericType();

                        Class<?> genericClazz = resolveListGenericClass(f,classT);

                        //检查是否继承于目标类
                        if (!BaseXmglxx.class.isAssignableFrom(genericClazz)) {
                            //抛异常
                            throw new RuntimeException(String.format("字段%s,非%s类型,需指定serviceClass", f.getName(), BaseXmglxx.class.getSimpleName()));
                        }
                        // The list field is set to the query result even when nothing is found.
                        List result = xmglxxServiceUtil.findByXmxx(defult.getXmxx(), tag, genericClazz);
                        method.invoke(defult, result);
                    } else {
                        throw new RuntimeException(String.format("字段%s,类型为%s,暂不支持XmglxxJSON注解", f.getName(), f.getType().getName()));
                    }
                } else {
                    // Queried once per field whatever the field type; a field that is neither
                    // BaseXmglxx nor Iterable is left unset here, whereas the default path throws
                    // for it.
                    BaseXmglxxService xmglxxService = (BaseXmglxxService) SpringContextUtil.getBean(xmglxxJSON.serviceClass());
                    List result = xmglxxService.findByXmxx(defult.getXmxx(), tag);
                    if (BaseXmglxx.class.isAssignableFrom(f.getType())) {
                        if (result != null && result.size() > 0)
                            //字段赋值
                            method.invoke(defult, result.get(0));
                    } else if (Iterable.class.isAssignableFrom(f.getType())) {
                        //字段赋值
                        method.invoke(defult, result);
                    }
                }
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        }
        //控制关联表
        ModelRelateInfoService modelRelateInfoService = (ModelRelateInfoService) SpringContextUtil.getBean(ModelRelateInfoService.class);
        String mainTableName = service.getTableName();
        List<ModelRelateInfo> relateInfoList = modelRelateInfoService.findByMainTableName(mainTableName);
        // kzglxx is replaced with a fresh map, and each relate info gets an entry under its
        // mapName.
        defult.setKzglxx(new HashMap<String, List>());
        for (ModelRelateInfo relateInfo : relateInfoList) {
            EntityServiceUtil entityServiceUtil = new EntityServiceUtil(relateInfo.getRelTableName());
            // Filter string in the Q_<field>_S_EQ=<value> form, for example relFieldName xmid and
            // xmid 100 give Q_xmid_S_EQ=100.
            List list = entityServiceUtil.findByFilter(String.format("Q_%s_S_EQ=%s", relateInfo.getRelFieldName(), xmid));
            defult.getKzglxx().put(relateInfo.getMapName(), list);
        }
        return defult;
    }

    /**
     * Related rows go first, while findById can still load the main entity to pass to the related
     * services, and only then is the main record deleted; fields ignoring Delete keep their rows.
     */
    public static <T extends XmxxDTO<E>, E extends AbstractXmxx, F extends AbstractXmxxService<E>> void deleteByXmid(F service, String xmid, Class<T> classT) {
        List<String> ignoreFields = getIgnoreFields(EnumGlxxOpertype.Delete, classT);
        deleteByXmidWithoutXmxx(service, xmid, ignoreFields, classT);
        service.deleteByXmid(xmid);
    }

    /**
     * Removes the related rows of every annotated, non-ignored field and every relate-table row
     * pointing at xmid, leaving the main entity in place. A null ignore list means no field is
     * ignored.
     */
    private static <T extends XmxxDTO<E>, E extends AbstractXmxx, F extends AbstractXmxxService<E>> void deleteByXmidWithoutXmxx(F service, String xmid, List<String> ingoreFields, Class<T> classT) {
        // Loaded once and shared by every delete call below.
        AbstractXmxx abstractXmxx = service.findById(xmid);
        List<Field> fields = getAllFields(classT);
        XmglxxServiceUtil xmglxxServiceUtil = new XmglxxServiceUtil<>();
        for (Field f : fields) {
            try {
                f.setAccessible(true);
                if ((ingoreFields != null && ingoreFields.contains(f.getName())) || f.getName().equals(FieldUtil.getFieldName(XmxxDTO<?>::getXmxx)))
                    continue;
                XmglxxJSON xmglxxJSON = f.getAnnotation(XmglxxJSON.class);
                if (null == xmglxxJSON)
                    continue;
                String tag = xmglxxJSON.tag();
                //list或者base类型的 只能通过XmglxxServiceUtil处理
                if (xmglxxJSON.serviceClass() == XmglxxServiceUtil.class) {
                    // Unlike save and detail, a field that is neither BaseXmglxx nor Iterable is
                    // skipped here instead of rejected, and the list element type is not checked
                    // against BaseXmglxx.
                    if (BaseXmglxx.class.isAssignableFrom(f.getType())) {
                        xmglxxServiceUtil.deleteByXmxx(abstractXmxx, tag, f.getType());
                    } else if (Iterable.class.isAssignableFrom(f.getType())) {
                        ParameterizedType pt = (ParameterizedType) f.getGenericType();
                        Class<?> genericClazz = resolveListGenericClass(f,classT);
                        xmglxxServiceUtil.deleteByXmxx(abstractXmxx, tag, genericClazz);
                    }
                } else {
                    BaseXmglxxService xmglxxService = (BaseXmglxxService) SpringContextUtil.getBean(xmglxxJSON.serviceClass());
                    xmglxxService.deleteByXmxx(abstractXmxx, tag);
                }
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        }

        //控制关联表
        ModelRelateInfoService modelRelateInfoService = (ModelRelateInfoService) SpringContextUtil.getBean(ModelRelateInfoService.class);
        String mainTableName = service.getTableName();
        List<ModelRelateInfo> relateInfoList = modelRelateInfoService.findByMainTableName(mainTableName);
        // Every relate table of the main table is cleared for this xmid, whatever the DTO holds.
        for (ModelRelateInfo relateInfo : relateInfoList) {
            EntityServiceUtil entityServiceUtil = new EntityServiceUtil(relateInfo.getRelTableName());
            entityServiceUtil.deleteByFilter(String.format("Q_%s_S_EQ=%s", relateInfo.getRelFieldName(), xmid));
        }
    }

    /**
     * Collects the declared fields of the class and each superclass up to Object, subclass first,
     * including private and static ones; a name declared at two levels appears once per declaring
     * class.
     */
    private static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fieldList = new ArrayList<>();
        while (clazz != null) {
            fieldList.addAll(new ArrayList<Field>(Arrays.asList(clazz.getDeclaredFields())));
            clazz = clazz.getSuperclass();
        }
        return fieldList;
    }

    /**
     * 解析List字段的泛型实际类型，支持在子类中解析泛型变量
     */
    private static Class<?> resolveListGenericClass(Field f, Class<?> contextClass) {
        // 1. 获取字段的泛型类型（List<XXX>）
        Type genericType = f.getGenericType();
        if (!(genericType instanceof ParameterizedType)) {
            throw new RuntimeException("字段 " + f.getName() + " 不是泛型类型");
        }
        ParameterizedType pt = (ParameterizedType) genericType;

        // 2. 获取泛型参数（List<T> 中的 T 或具体类）
        Type typeArg = pt.getActualTypeArguments()[0];

        // 3. 如果泛型参数是具体类（如 List<Student>），直接返回
        if (typeArg instanceof Class) {
            return (Class<?>) typeArg;
        }

        // 4. 如果泛型参数是变量（如 List<T>），需在类层次中解析
        if (typeArg instanceof TypeVariable) {
            // 从上下文类开始向上遍历父类，收集每个泛型变量的实际类型
            Map<TypeVariable<?>, Type> bindings = new HashMap<>();
            Class<?> current = contextClass;
            // Walks up from the concrete DTO class and stops before Object, recording the binding of
            // each generic superclass's type variables. Example: with class A<T> { List<T> items; }
            // and class B extends A<Foo>, the field items resolves to Foo. If A's argument is itself
            // a variable of an intermediate class, that variable is resolved through its own binding.
            while (current != null && current.getSuperclass() != null) {
                Type superType = current.getGenericSuperclass();
                if (superType instanceof ParameterizedType) {
                    ParameterizedType pSuperType = (ParameterizedType) superType;
                    // 获取父类的泛型变量声明
                    TypeVariable<?>[] typeParams = ((Class<?>) pSuperType.getRawType()).getTypeParameters();
                    for (int i = 0; i < typeParams.length; i++) {
                        // Pairs each type variable of the raw superclass with the argument
                        // supplied at that level, by position.
                        bindings.put(typeParams[i], pSuperType.getActualTypeArguments()[i]);
                    }
                }
                current = current.getSuperclass();
            }
            // 如果仍是变量，继续按其所属类的绑定解析
            Type resolved = typeArg;
            while (resolved instanceof TypeVariable && bindings.containsKey(resolved)) {
                resolved = bindings.get(resolved);
            }
            // A variable left unbound, or bound to a parameterized type such as List<Foo>, is not
            // a Class and falls through to the exception.
            if (resolved instanceof Class) {
                return (Class<?>) resolved;
            }
        }
        // 5. 解析失败，抛出异常
        throw new RuntimeException("无法解析字段 " + f.getName() + " 的泛型参数实际类型，请在具体子类中用具体类型声明该字段");
    }

    /**
     * Builds the setter name by upper-casing the first character, for example items gives
     * setItems.
     */
    private static String getSetMethodName(String field) {
        char first = field.charAt(0);
        String str = String.valueOf(first).toUpperCase();
        String name = field.replaceFirst(String.valueOf(first), str);
        return "set" + name;
    }

    /**
     * Returns the names of annotated fields whose ignoreOpers contains the given operation; with
     * no match the list is empty, never null.
     */
    private static List<String> getIgnoreFields(EnumGlxxOpertype ignoreMethod, Class classT) {
        try {
            List<String> results = new ArrayList<>();
            List<Field> fields = getAllFields(classT);
            for (Field f : fields) {
                f.setAccessible(true);
                XmglxxJSON xmglxxJSON = f.getAnnotation(XmglxxJSON.class);
                if (null == xmglxxJSON)
                    continue;
                if (xmglxxJSON.ignoreOpers() != null && xmglxxJSON.ignoreOpers().length > 0 && Arrays.stream(xmglxxJSON.ignoreOpers()).filter(g -> g == ignoreMethod).count() > 0) {
                    results.add(f.getName());
                }
            }
            return results;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates an instance of classT through Hutool's BeanUtil.mapToBean with an empty map, so
     * every property keeps the value the class's construction gives it.
     */
    private static <T extends XmxxDTO<E>, E extends AbstractXmxx> T getDefault(Class classT) {
        //以空属性创建默认实例
        try {
            Map<String, Object> param = new HashMap<>();
            return (T) BeanUtil.mapToBean(param, classT, false);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
