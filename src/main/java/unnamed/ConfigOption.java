package unnamed;

/**
 * Annotation carrying a numeric id and an {@link OptionPolicy}.
 */
public @interface ConfigOption {
  /** Numeric id of the annotated element. */
  int id();

  /**
   * Policy for the option. Defaults to {@link OptionPolicy#DEFAULT}.
   */
  OptionPolicy policy() default OptionPolicy.DEFAULT;
}
