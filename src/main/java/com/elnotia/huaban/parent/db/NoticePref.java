/*
 * Preference that keeps idsRead, a set of string ids that starts empty.
 */
package com.elnotia.huaban.parent.db;

import com.dm.utils.Perference;

import java.util.HashSet;
import java.util.Set;

public class NoticePref extends Perference{
    public Set<String> idsRead = new HashSet<String>();
}
