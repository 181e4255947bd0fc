// Host example (a stand-in for Fabric Loader's class loading, not part of the mod): loads the game
// and the mods child-first and applies the @Invoker mixins that the mods' mixin configs list, with
// ASM: the target class implements the mixin interface, whose methods call the target's own.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

final class HostClassLoader extends ClassLoader {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.slf4j.",
            "com.google.gson.", "org.objectweb.asm.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
            "host.Console", "host.Launcher", "host.HostClassLoader", "host.Main");

    /** Invoker methods to add, by the internal name of their target class. */
    private final Map<String, List<Invoker>> invokers = new HashMap<>();

    private record Invoker(String mixin, String name, String descriptor, String target) {
    }

    HostClassLoader(ClassLoader parent, boolean client) {
        super(parent);
        try {
            for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
                JsonElement configs = read(url).get("mixins");
                if (configs != null) {
                    for (JsonElement config : configs.getAsJsonArray()) {
                        // Fabric Loader skips an object entry whose "environment" does not match
                        // the running side, but here only its "config" is read, so that entry's
                        // mixins are collected on either side.
                        readMixinConfig(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString(), client);
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static JsonObject read(URL url) throws IOException {
        try (InputStream input = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The common list always applies; the client list only where there is a client. */
    private void readMixinConfig(String name, boolean client) throws IOException {
        JsonObject config = read(getParent().getResource(name));
        String pkg = config.get("package").getAsString();
        List<String> mixins = new ArrayList<>();
        for (String list : client ? new String[] {"mixins", "client"} : new String[] {"mixins", "server"}) {
            if (config.has(list)) {
                for (JsonElement mixin : (JsonArray) config.get(list)) {
                    mixins.add(pkg + "." + mixin.getAsString());
                }
            }
        }
        for (String mixin : mixins) {
            ClassNode node = new ClassNode();
            new ClassReader(bytes(mixin)).accept(node, ClassReader.SKIP_CODE);
            for (Type target : targets(node)) {
                for (MethodNode method : node.methods) {
                    // Only @Invoker methods are gathered; other Mixin annotations on the mixin
                    // class, such as @Inject, @Accessor or @Shadow, have no effect here, unlike in
                    // the Mixin library.
                    AnnotationNode invoker = annotation(method.visibleAnnotations, method.invisibleAnnotations, INVOKER);
                    if (invoker != null) {
                        invokers.computeIfAbsent(target.getInternalName(), key -> new ArrayList<>())
                                .add(new Invoker(node.name, method.name, method.desc, (String) value(invoker)));
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Type> targets(ClassNode node) {
        AnnotationNode mixin = annotation(node.visibleAnnotations, node.invisibleAnnotations, MIXIN);
        // Only the class literals in @Mixin's value are used; targets named as strings in its
        // "targets" attribute are not seen here, unlike in Mixin, and a @Mixin with no value makes
        // value() throw.
        return mixin == null ? List.of() : (List<Type>) value(mixin);
    }

    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, String descriptor) {
        List<AnnotationNode> all = new ArrayList<>();
        if (visible != null) {
            all.addAll(visible);
        }
        if (invisible != null) {
            all.addAll(invisible);
        }
        return all.stream().filter(annotation -> annotation.desc.equals(descriptor)).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation) {
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals("value")) {
                return annotation.values.get(i + 1);
            }
        }
        // An @Invoker with no value throws here, whereas Mixin derives the target method name from
        // a "call" or "invoke" prefix on the annotated method's name.
        throw new IllegalStateException("Annotation " + annotation.desc + " has no value");
    }

    private byte[] bytes(String className) throws IOException {
        try (InputStream input = getParent().getResourceAsStream(className.replace('.', '/') + ".class")) {
            return input == null ? null : input.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT_FIRST.stream().anyMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = bytes(name);
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                List<Invoker> added = invokers.get(name.replace('.', '/'));
                if (added != null) {
                    bytes = apply(bytes, added);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private static byte[] apply(byte[] bytes, List<Invoker> added) {
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(target, 0);
        for (Invoker invoker : added) {
            if (!target.interfaces.contains(invoker.mixin())) {
                target.interfaces.add(invoker.mixin());
            }
            // Each bridge is a public instance method that loads this and calls the target with
            // INVOKEVIRTUAL; Mixin also supports static invokers, which this bridge does not
            // produce.
            MethodNode bridge = new MethodNode(Opcodes.ACC_PUBLIC, invoker.name(), invoker.descriptor(), null, null);
            bridge.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
            int slot = 1;
            for (Type argument : Type.getArgumentTypes(invoker.descriptor())) {
                bridge.instructions.add(new VarInsnNode(argument.getOpcode(Opcodes.ILOAD), slot));
                slot += argument.getSize();
            }
            bridge.instructions.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, target.name, invoker.target(), invoker.descriptor(), false));
            bridge.instructions.add(new InsnNode(Type.getReturnType(invoker.descriptor()).getOpcode(Opcodes.IRETURN)));
            target.methods.add(bridge);
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        target.accept(writer);
        return writer.toByteArray();
    }
}
