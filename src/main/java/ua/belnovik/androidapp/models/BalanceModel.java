package ua.belnovik.androidapp.models;

import org.simpleframework.xml.Root;

/**
 * A row of the balance history ("founds_flow"): the same row as BalanceHistoryModel.
 */
@Root(name = "row")
public class BalanceModel extends BalanceHistoryModel {
}
