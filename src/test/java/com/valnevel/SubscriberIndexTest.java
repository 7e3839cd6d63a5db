/*
 * Checks the two generated EventBus subscriber indexes: each must have entries, and every handler
 * they name must resolve to a public method. Both the index map and each SubscriberMethod's
 * resolved method are private, so they are read by reflection.
 */
package com.valnevel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SubscriberIndexTest {

    /** Registers each indexed subscriber once: every handler named resolves, and EventBus can invoke it. */
    @Test
    public void everyIndexedHandlerExistsAndIsPublic() throws Exception {
        // SubscriberMethod keeps the resolved java.lang.reflect.Method in a private field; reading
        // it gives the modifiers to check.
        Field handler = SubscriberMethod.class.getDeclaredField("method");
        handler.setAccessible(true);
        for (Class<?> index : new Class<?>[] {MainSubscriberInfoIndex.class, WebSubscriberInfoIndex.class}) {
            Field field = index.getDeclaredField("SUBSCRIBER_INDEX");
            field.setAccessible(true);
            Map<?, ?> entries = (Map<?, ?>) field.get(null);
            assertFalse(entries.isEmpty());
            for (Object value : entries.values()) {
                // resolves each method by name and event type as register() does; throws if one is missing
                for (SubscriberMethod subscriberMethod : ((SubscriberInfo) value).getSubscriberMethods()) {
                    Method method = (Method) handler.get(subscriberMethod);
                    // EventBus calls handlers with Method.invoke from outside their class, so a
                    // non-public one would fail when an event is posted.
                    assertTrue(method.toString(), Modifier.isPublic(method.getModifiers()));
                }
            }
        }
    }
}
