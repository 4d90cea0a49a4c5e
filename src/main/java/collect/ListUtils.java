package collect;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List factories and helpers.
 */
public final class ListUtils {
  private ListUtils() {}

  public static <E> List<E> newList() {
    return new ArrayList<E>();
  }

  public static <E> ArrayList<E> newArrayList() {
    return new ArrayList<E>();
  }

  public static <E> ArrayList<E> newArrayList(int initialCapacity) {
    return new ArrayList<E>(initialCapacity);
  }

  public static <E> ArrayList<E> toArrayList(E[] elements) {
    return new ArrayList<E>(Arrays.asList(elements));
  }

  /** Consecutive sublists of {@code size} elements each; the last may be smaller. */
  public static <E> List<List<E>> partition(List<E> list, int size) {
    return Lists.partition(list, size);
  }

  /** A view of {@code list} with {@code function} applied to each element. */
  public static <F, T> List<T> transform(List<F> list, Function<? super F, ? extends T> function) {
    return Lists.transform(list, function);
  }
}
