/*
 * Weak reference that carries an int tag for the caller; the one-argument constructor leaves the
 * tag at 0.
 */
package com.ch.sdk;

import java.lang.ref.WeakReference;

public class TaggedWeakRef<T> extends WeakReference {
          public int tag;
          
          public TaggedWeakRef(int tag, T object) {
               super(object);
               this.tag = tag;
          }
          
          public TaggedWeakRef(Object object) {
               super(object);
          }
     }
