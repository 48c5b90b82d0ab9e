package adblock.model;

/**
 * One parsed line of filter text: a request rule (FilterResult) or an element-hiding rule
 * (ElementRuleInfo). DomainUtil.parseRule makes them; FilterManager sorts them by their type.
 */
public abstract class TextItem {
}
