// Stand-in for the Cocos2d-x Lua bridge: there is no Lua, so each callback is printed and recorded.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {

    /** One Lua callback: the function handle and the string passed to it. */
    public static final class Call {
        public final int handle;
        public final String data;

        Call(int handle, String data) {
            this.handle = handle;
            this.data = data;
        }

        @Override
        public String toString() {
            return handle + ": " + data;
        }
    }

    /** Every callback in call order; tests read and clear it. */
    public static final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Every released handle in release order; tests read and clear it. */
    public static final List<Integer> released = new CopyOnWriteArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        calls.add(new Call(luaFunctionId, value));
        System.out.println("lua callback " + luaFunctionId + ": " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        released.add(luaFunctionId);
        System.out.println("lua release " + luaFunctionId);
        return 0;
    }
}
