/*
 * A marker interface; activities implementing it are found by reflection in ScannerActivityUtils.
 */
package cz.teltevio.barcodescanner.model

interface UsesScanner
