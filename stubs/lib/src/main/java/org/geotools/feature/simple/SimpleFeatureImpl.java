/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;
import org.opengis.feature.type.Name;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** A feature read from a data file: attribute 0 is the geometry, the others follow in file order. */
public class SimpleFeatureImpl implements SimpleFeature {
    private final List<Object> values;
    private final List<Property> properties = new ArrayList<>();

    /**
     * Names, bindings and values are passed directly, with no feature type or feature id, unlike
     * the GeoTools constructor. The lists must be equally long, and entry 0 always becomes the
     * geometry property.
     */
    public SimpleFeatureImpl(List<String> names, List<Class<?>> bindings, List<Object> values,
                             CoordinateReferenceSystem crs) {
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
        for (int i = 0; i < names.size(); i++) {
            Type type = new Type(names.get(i), bindings.get(i));
            properties.add(i == 0 ? new GeomAttr(type, values.get(i), crs) : new Attr(type, values.get(i)));
        }
    }

    @Override
    public Collection<Property> getValue() {
        return Collections.unmodifiableList(properties);
    }

    @Override
    public Collection<Property> getProperties() {
        return getValue();
    }

    @Override
    public List<Object> getAttributes() {
        return values;
    }

    /**
     * Always returns attribute 0, while GeoTools uses the attribute named by the type's geometry
     * descriptor.
     */
    @Override
    public Object getDefaultGeometry() {
        return values.get(0);
    }

    @Override
    public GeometryAttribute getDefaultGeometryProperty() {
        return (GeometryAttribute) properties.get(0);
    }

    private static final class NameImpl implements Name {
        private final String local;

        NameImpl(String local) {
            this.local = local;
        }

        @Override
        public String getLocalPart() {
            return local;
        }

        @Override
        public String toString() {
            return local;
        }
    }

    private static final class Type implements GeometryType {
        private final Name name;
        private final Class<?> binding;

        Type(String name, Class<?> binding) {
            this.name = new NameImpl(name);
            this.binding = binding;
        }

        @Override
        public Name getName() {
            return name;
        }

        @Override
        public Class<?> getBinding() {
            return binding;
        }

        @Override
        public String toString() {
            return name + "<" + binding.getSimpleName() + ">";
        }
    }

    private static class Attr implements Property {
        final Type type;
        final Object value;

        Attr(Type type, Object value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public Name getName() {
            return type.getName();
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public Type getType() {
            return type;
        }
    }

    private static final class GeomAttr extends Attr implements GeometryAttribute, GeometryDescriptor {
        private final CoordinateReferenceSystem crs;

        GeomAttr(Type type, Object value, CoordinateReferenceSystem crs) {
            super(type, value);
            this.crs = crs;
        }

        @Override
        public GeometryDescriptor getDescriptor() {
            return this;
        }

        @Override
        public CoordinateReferenceSystem getCoordinateReferenceSystem() {
            return crs;
        }
    }
}
