/*
 * Builds a tree of Control objects from an XML form description, using an Android pull parser.
 * parse moves to the first element and passes it to readControl. readControl reads the attributes
 * every control shares, then chooses a type-specific reader by tag name and finally sets weight
 * and background colour on the result. Each reader reads its own attributes while the parser is
 * still on the start tag, then moves through the element body with readChildren, its own
 * depth-bounded loop, or skip; containers call back into readControl for nested elements. The
 * parser is created per parse call and passed down, so the class keeps no state between documents.
 */
package cz.teltevio.app.form

import android.util.Xml
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

/**
 * Has no fields; every parse call makes its own parser, so one instance can be reused for many
 * documents.
 */
class FormParser {
    
    /**
     * Returns the control for the first element only, or null when the input reaches END_DOCUMENT
     * without any start tag. XmlPullParserException from malformed input is not caught here and
     * goes to the caller.
     */
    fun parse(xmlString: String): Control? {
        val parser = Xml.newPullParser()
        // Nastavíme, aby neřešil namespaces
        parser.setFeature(org.xmlpull.v1.XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(StringReader(xmlString))
        
        var eventType = parser.eventType
        // Moves past the prolog, comments and whitespace until the first element or the end of
        // input.
        while (eventType != org.xmlpull.v1.XmlPullParser.START_TAG && eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
            eventType = parser.next()
        }
        
        if (eventType == org.xmlpull.v1.XmlPullParser.START_TAG) {
            // Anything after the root element's end tag is never read.
            return readControl(parser)
        }
        
        return null
    }

    /**
     * Expects the parser on a START_TAG. The shared attributes are read first because the type
     * readers below advance the parser, and attributes can only be read while it is still on the
     * start tag.
     */
    private fun readControl(parser: XmlPullParser): Control {
        val name = parser.name
        val id = parser.getAttributeValue(null, "ID")
        val text = parser.getAttributeValue(null, "Text")
        val dockStr = parser.getAttributeValue(null, "Dock")
        // toBoolean is true only for "true" in any letter case, so values such as "1" or "yes"
        // give false; a missing attribute also gives false.
        val invisible = parser.getAttributeValue(null, "Invisible")?.toBoolean() ?: false
        // A missing or non-numeric Weight, e.g. "1.5", becomes 0.
        val weight = parser.getAttributeValue(null, "Weight")?.toIntOrNull() ?: 0
        val bgColor = parser.getAttributeValue(null, "BgColor")

        // Matching is case-sensitive and falls back to Top, so a missing Dock, "fill" or "Left"
        // all dock at Top.
        val dock = when (dockStr) {
            "Top" -> DockType.Top
            "Bottom" -> DockType.Bottom
            "Fill" -> DockType.Fill
            else -> DockType.Top
        }

        // Paired tag names share a reader, and the boolean tells it which name was used. That
        // changes defaults: "Inputs" gets a Left label position, and "InputBox" gets triggerChange
        // on by default. Unknown tags become a GenericControl that keeps the tag name.
        val control: Control = when (name) {
            "Inputs", "GroupPanel" -> readGroupPanel(parser, id, text, dock, invisible, name == "Inputs")
            "Panel" -> readPanel(parser, id, text, dock, invisible)
            "Input", "InputBox" -> readInputBox(parser, id, text, dock, invisible, name == "InputBox")
            "CheckBox" -> readCheckBox(parser, id, text, dock, invisible)
            "Picture" -> readPicture(parser, id, text, dock, invisible)
            "Label" -> readLabel(parser, id, text, dock, invisible)
            "ListBox" -> readListBox(parser, id, text, dock, invisible)
            "Browse" -> readBrowse(parser, id, text, dock, invisible)
            "Button" -> readButton(parser, id, text, dock, invisible)
            "Buttons" -> readButtons(parser, id, text, dock, invisible)
            "Canvas" -> readCanvas(parser, id, text, dock, invisible)
            "Form", "WmsForm" -> readForm(parser, id, text, dock, invisible)
            "TabControl" -> readTabControl(parser, id, text, dock, invisible)
            "RichBox" -> readRichBox(parser, id, text, dock, invisible)
            "RichBoxes" -> readRichBoxes(parser, id, text, dock, invisible)
            "NestedHtml" -> readHtml(parser, id, text, dock, invisible)
            else -> readBaseControl(parser, name, id, text, dock, invisible)
        }
        // Weight is set after construction, so it replaces whatever the type reader's constructor
        // call set.
        control.weight = weight
        // Formulář si barvu pozadí čte sám
        if (bgColor != null && control !is Form) {
            // Only a present BgColor is applied, so a control without the attribute keeps its own
            // default.
            control.bgColor = bgColor
        }
        return control
    }

    /**
     * Unknown elements still recurse through readChildren, so known controls nested inside an
     * unknown wrapper are kept.
     */
    private fun readBaseControl(parser: XmlPullParser, name: String, id: String?, text: String?, dock: DockType, invisible: Boolean): GenericControl {
        val children = readChildren(parser)
        return GenericControl(id, text, dock, invisible, children, name)
    }

    /**
     * Without a LabelPosition attribute, "Inputs" gets Left (ratio 50) and "GroupPanel" gets None
     * (ratio 100). An unrecognised value falls back to Left for both tags, because valueOf is
     * case-sensitive and throws on unknown names.
     */
    private fun readGroupPanel(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean, isInputsTag: Boolean): GroupPanel {
        val labelPositionStr = parser.getAttributeValue(null, "LabelPosition")
        val labelPosition = if (labelPositionStr != null) {
             try { PositionType.valueOf(labelPositionStr) } catch (e: Exception) { PositionType.Left }
        } else if (isInputsTag) {
             PositionType.Left
        } else {
             PositionType.None
        }
        
        // Ratio takes precedence over Proportional. A missing, non-numeric, zero or negative value
        // uses the default, e.g. Ratio="0" with a Left position gives 50.
        val ratioStr = parser.getAttributeValue(null, "Ratio") ?: parser.getAttributeValue(null, "Proportional")
        var ratio = ratioStr?.toIntOrNull()
        if (ratio == null || ratio <= 0) {
            ratio = if (labelPosition == PositionType.Left || labelPosition == PositionType.Right) 50 else 100
        }

        // The group's position and ratio are handed down and replace those of InputBox, CheckBox
        // and ListBox children.
        val children = readChildrenWithGroupContext(parser, ratio, labelPosition)
        return GroupPanel(id, text, dock, invisible, children, labelPosition, ratio)
    }

    /**
     * Form passes its own BgColor through the constructor, which is why readControl skips it for
     * forms.
     */
    private fun readForm(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): Form {
        val title = parser.getAttributeValue(null, "Title")
        val bgColor = parser.getAttributeValue(null, "BgColor")
        val audio = parser.getAttributeValue(null, "Audio")
        // Null when absent or non-numeric, with no default applied.
        val vibrate = parser.getAttributeValue(null, "Vibrate")?.toIntOrNull()
        // Defaults to true when absent; any present value other than "true" in some case gives
        // false.
        val triggerCodeScanned = parser.getAttributeValue(null, "TriggerCodeScanned")?.toBoolean() ?: true
        val focusedObject = parser.getAttributeValue(null, "FocusedObject")
        val autoGetPicture = parser.getAttributeValue(null, "AutoGetPicture")?.toBoolean() ?: false
        val pictureSourceStr = parser.getAttributeValue(null, "PictureSource") ?: "All"
        // An unknown PictureSource name falls back to All.
        val pictureSource = try { PictureSourceType.valueOf(pictureSourceStr) } catch(e: Exception) { PictureSourceType.All }
        
        val children = readChildren(parser)
        return Form(id, text, dock, invisible, children, title, bgColor, audio, vibrate, triggerCodeScanned, focusedObject, autoGetPicture, pictureSource)
    
    }

    private fun readPanel(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): Panel {
        // Kept as a raw string and not validated, unlike Buttons, which maps Direction to
        // DirectionType.
        val direction = parser.getAttributeValue(null, "Direction") ?: "Vertical"
        val responsive = parser.getAttributeValue(null, "Responsive")?.toBoolean() ?: false
        val children = readChildren(parser)
        return Panel(id, text, dock, invisible, children, direction, responsive)
    }

    /**
     * Direct <Tab> children become TabDefinition entries and their contents are discarded. Every
     * other direct child becomes a control. The two lists are built independently in document
     * order.
     */
    private fun readTabControl(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): TabControl {
        // Not checked against the number of tabs read below.
        val selectedIndex = parser.getAttributeValue(null, "SelectedIndex")?.toIntOrNull() ?: 0
        
        val tabs = mutableListOf<TabDefinition>()
        val children = mutableListOf<Control>()

        val depth = parser.depth
        // Depth at an END_TAG equals the depth of its START_TAG. The loop therefore runs until the
        // end tag at this element's own depth. For example, with TabControl at depth 2 and tabs at
        // depth 3, the loop stops at </TabControl>.
        while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || parser.depth > depth) {
            if (parser.eventType != org.xmlpull.v1.XmlPullParser.START_TAG)
                continue
            // Only direct children are handled. Deeper events are consumed by skip or readControl
            // before the loop sees them.
            if (parser.depth == depth + 1) {
                val tagName = parser.name
                if (tagName == "Tab") {
                    val tabId = parser.getAttributeValue(null, "ID")
                    val label = parser.getAttributeValue(null, "Label")
                    tabs.add(TabDefinition(tabId, label))
                    skip(parser)
                } else {
                    children.add(readControl(parser))
                }
            }
        }
        return TabControl(id, text, dock, invisible, children, selectedIndex, tabs)
    }

    /**
     * isNewInputBox is the default for triggerChange: true for <InputBox> and false for <Input>.
     * The label position defaults to Left.
     */
    private fun readInputBox(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean, isNewInputBox: Boolean): InputBox {
        val parsedAttrs = readBoxAttributes(parser, isNewInputBox, PositionType.Left)
        val placeholder = parser.getAttributeValue(null, "Placeholder")
        val multiline = parser.getAttributeValue(null, "Multiline")?.toBoolean() ?: false
        val lines = parser.getAttributeValue(null, "Lines")?.toIntOrNull()
        // SelectAll is on unless the attribute is present and not "true".
        val selectAll = parser.getAttributeValue(null, "SelectAll")?.toBoolean() ?: true
        val clearButton = parser.getAttributeValue(null, "ClearButton")?.toBoolean() ?: false
        val inputTypeStr = parser.getAttributeValue(null, "InputType") ?: "Text"
        // An unknown InputType name becomes Text.
        val inputType = try { InputType.valueOf(inputTypeStr) } catch (e: Exception) { InputType.Text }

        // Children are read last, because readChildren moves the parser off the start tag and the
        // attributes would no longer be readable.
        val children = readChildren(parser)
        return InputBox(
            id, text, dock, invisible, children, 
            parsedAttrs.label, placeholder, multiline, lines, selectAll, parsedAttrs.enabled, 
            clearButton, inputType, parsedAttrs.triggerChange, parsedAttrs.labelPosition, 
            parsedAttrs.labelColor, parsedAttrs.ratio, parsedAttrs.valid
        )
    }

    /**
     * CheckBox defaults to triggerChange on and labels on the Right. The ratio therefore defaults
     * to 50.
     */
    private fun readCheckBox(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): CheckBox {
        val parsedAttrs = readBoxAttributes(parser, true, PositionType.Right)
        val checked = parser.getAttributeValue(null, "Checked")?.toBoolean() ?: false

        val children = readChildren(parser)
        return CheckBox(
            id, text, dock, invisible, children, 
            checked, parsedAttrs.triggerChange, parsedAttrs.label, parsedAttrs.labelPosition, 
            parsedAttrs.enabled, parsedAttrs.labelColor, parsedAttrs.ratio, parsedAttrs.valid
        )
    }

    /**
     * Direct <Item> children become ListItem entries; other direct children become controls.
     */
    private fun readListBox(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): ListBox {
        val parsedAttrs = readBoxAttributes(parser, true, PositionType.Left)
        // Kept as a raw string and not matched against the item values here.
        val selectedValue = parser.getAttributeValue(null, "SelectedValue")
        
        val items = mutableListOf<ListItem>()
        val children = mutableListOf<Control>()

        val depth = parser.depth
        while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || parser.depth > depth) {
            if (parser.eventType != org.xmlpull.v1.XmlPullParser.START_TAG)
                continue
            if (parser.depth == depth + 1) {
                val tagName = parser.name
                if (tagName == "Item") {
                    // A missing Value or Text becomes an empty string, so an item always has both
                    // fields.
                    val value = parser.getAttributeValue(null, "Value") ?: ""
                    val itemText = parser.getAttributeValue(null, "Text") ?: ""
                    items.add(ListItem(value, itemText))
                    skip(parser) // přeskočíme obsah <Item> pokud existuje
                } else {
                    children.add(readControl(parser))
                }
            }
        }
        return ListBox(
            id, text, dock, invisible, children,
            parsedAttrs.label, parsedAttrs.enabled, parsedAttrs.triggerChange, parsedAttrs.labelPosition, 
            parsedAttrs.labelColor, parsedAttrs.ratio, selectedValue, items, parsedAttrs.valid
        )
    }

    /**
     * Reads only attributes and never advances the parser, so it must be called while the parser
     * is still on the element's start tag.
     */
    private fun readBoxAttributes(parser: XmlPullParser, defaultTriggerChange: Boolean, defaultLabelPosition: PositionType): BoxAttributes {
        val label = parser.getAttributeValue(null, "Label")
        val enabled = parser.getAttributeValue(null, "Enabled")?.toBoolean() ?: true
        val valid = parser.getAttributeValue(null, "Valid")?.toBoolean() ?: true
        
        // TriggerChange takes precedence over TriggerInputChanged. For example, only
        // TriggerInputChanged="true" gives true, and with neither attribute the caller's default
        // is used.
        val triggerChangeStr = parser.getAttributeValue(null, "TriggerChange") ?: parser.getAttributeValue(null, "TriggerInputChanged")
        val triggerChange = triggerChangeStr?.toBoolean() ?: defaultTriggerChange
        
        val labelPositionStr = parser.getAttributeValue(null, "LabelPosition")
        val labelPosition = if (labelPositionStr != null) {
             // An unknown LabelPosition falls back to the caller's default rather than to a fixed
             // value.
             try { PositionType.valueOf(labelPositionStr) } catch (e: Exception) { defaultLabelPosition }
        } else {
             defaultLabelPosition
        }

        val labelColor = parser.getAttributeValue(null, "LabelColor")
        
        val ratioStr = parser.getAttributeValue(null, "Ratio") ?: parser.getAttributeValue(null, "Proportional")
        var ratio = ratioStr?.toIntOrNull()
        if (ratio == null || ratio <= 0) {
            // Same fallback as readGroupPanel: Left or Right gives 50, any other position such as
            // None gives 100. A valid positive Ratio is kept as written.
            ratio = if (labelPosition == PositionType.Left || labelPosition == PositionType.Right) 50 else 100
        }

        return BoxAttributes(label, enabled, triggerChange, labelPosition, labelColor, ratio, valid)
    }

    private fun readButton(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): Button {
        val label = parser.getAttributeValue(null, "Label")
        val enabled = parser.getAttributeValue(null, "Enabled")?.toBoolean() ?: true
        val actionStr = parser.getAttributeValue(null, "Action") ?: "Default"
        // An unknown Action name becomes Default, and an unknown PictureSource name becomes All.
        val action = try { ButtonAction.valueOf(actionStr) } catch(e: Exception) { ButtonAction.Default }
        val pictureSourceStr = parser.getAttributeValue(null, "PictureSource") ?: "All"
        val pictureSource = try { PictureSourceType.valueOf(pictureSourceStr) } catch(e: Exception) { PictureSourceType.All }

        val children = readChildren(parser)
        return Button(id, text, dock, invisible, children, label, enabled, action, pictureSource)
    }

    private fun readButtons(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): Buttons {
        val dirStr = parser.getAttributeValue(null, "Direction")
        // Only the exact string "Horizontal" gives a horizontal layout; anything else, including
        // "horizontal" or no attribute, is vertical.
        val direction = if (dirStr == "Horizontal") DirectionType.Horizontal else DirectionType.Vertical
        val children = readChildren(parser)
        return Buttons(id, text, dock, invisible, children, direction)
    }

    /**
     * Reads one event after the start tag. If it is text, that text is stored, and next() reports
     * CDATA sections as text too. An element with no text gets a null cdata. The result never has
     * children.
     */
    private fun readPicture(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): Picture {
        val url = parser.getAttributeValue(null, "Url")
        var cdata: String? = null
        // When the next event is not text, the parser stays on it; for an empty element that is
        // the element's own end tag.
        if (parser.next() == org.xmlpull.v1.XmlPullParser.TEXT) {
            cdata = parser.getText()
            parser.nextTag() // posune to END_TAG nebo další START_TAG
        }
        return Picture(id, text, dock, invisible, emptyList(), url, cdata)
    }
    
    private fun readLabel(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): Label {
        // The capitalised attribute name takes precedence over the lowercase one. The same applies
        // to Italic below.
        val boldStr = parser.getAttributeValue(null, "Bold") ?: parser.getAttributeValue(null, "bold")
        val bold = boldStr?.toBoolean() ?: false
        
        val italicStr = parser.getAttributeValue(null, "Italic") ?: parser.getAttributeValue(null, "italic")
        val italic = italicStr?.toBoolean() ?: false
        
        // TextColor and Align are passed on as raw strings without checking.
        val textColor = parser.getAttributeValue(null, "TextColor")
        val align = parser.getAttributeValue(null, "Align")

        val children = readChildren(parser)
        return Label(id, text, dock, invisible, children, bold, italic, textColor, align)
    }

    /**
     * Reads the body text the same way as readPicture. The Html control never has children.
     */
    private fun readHtml(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): Html {
        val contentAttr = parser.getAttributeValue(null, "Content")
        var content: String? = null
        // For example, Content="" together with body text uses the body text, because an empty
        // attribute counts as absent.
        if (parser.next() == org.xmlpull.v1.XmlPullParser.TEXT) {
             content = parser.getText()
             parser.nextTag()
        }
        // Pokud je atribut Content přítomen a neprázdný, preferujeme ho
        val finalContent = if (!contentAttr.isNullOrEmpty()) contentAttr else content
        return Html(id, text, dock, invisible, emptyList(), finalContent)
    }

    private fun readCanvas(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): Canvas {
        // Each size or width is null when missing or non-numeric; no default is applied.
        val width = parser.getAttributeValue(null, "Width")?.toIntOrNull()
        val height = parser.getAttributeValue(null, "Height")?.toIntOrNull()
        val lineColor = parser.getAttributeValue(null, "LineColor")
        val lineWidth = parser.getAttributeValue(null, "LineWidth")?.toIntOrNull()

        val children = readChildren(parser)
        return Canvas(id, text, dock, invisible, children, width, height, lineColor, lineWidth)
    }

    /**
     * Called on the <Columns> start tag and returns on its end tag. Only direct <Col> children are
     * recorded, in order. Other elements are walked over, and anything inside them is ignored.
     */
    private fun readBrowseColumns(parser: XmlPullParser, columns: MutableList<BrowseColumn>) {
        val depth = parser.depth
        while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || parser.depth > depth) {
            if (parser.eventType != org.xmlpull.v1.XmlPullParser.START_TAG)
                continue
            if (parser.depth == depth + 1 && parser.name == "Col") {
                val caption = parser.getAttributeValue(null, "Caption")
                val dataType = parser.getAttributeValue(null, "DataType")
                // Column visibility is read here and not by readControl, because columns are not
                // controls.
                val invisible = parser.getAttributeValue(null, "Invisible")?.toBoolean() ?: false
                val type = parser.getAttributeValue(null, "Type")
                val sorting = parser.getAttributeValue(null, "Sorting")

                columns.add(BrowseColumn(caption, dataType, invisible, type, sorting))
                skip(parser)
            }
        }
    }

    /**
     * Called on the <DataRows> start tag. Each direct <DR> becomes a row, and each direct <DC>
     * inside it becomes one cell in document order. For example, <DR><DC>A</DC><DC/></DR> gives
     * ["A", ""].
     */
    private fun readBrowseRows(parser: XmlPullParser, rows: MutableList<BrowseRow>) {
        val depth = parser.depth
        while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || parser.depth > depth) {
            if (parser.eventType != org.xmlpull.v1.XmlPullParser.START_TAG)
                continue
            if (parser.depth == depth + 1 && parser.name == "DR") {
                val cells = mutableListOf<String>()
                val rowDepth = parser.depth
                while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || parser.depth > rowDepth) {
                    if (parser.eventType != org.xmlpull.v1.XmlPullParser.START_TAG)
                        continue
                    if (parser.depth == rowDepth + 1 && parser.name == "DC") {
                        // Whitespace-only content also arrives as text and is kept as written.
                        // nextTag then moves to the cell's end tag.
                        if (parser.next() == org.xmlpull.v1.XmlPullParser.TEXT) {
                            cells.add(parser.getText())
                            parser.nextTag()
                        } else if (parser.eventType == org.xmlpull.v1.XmlPullParser.END_TAG) {
                            // A self-closing or empty cell comes straight to its end tag, so no
                            // further step is needed.
                            cells.add("") // <DC /> empty cell
                        } else {
                           // Any other first event still produces one cell, so the cell count per
                           // row stays equal to the number of <DC> elements.
                           cells.add("")
                           parser.next()
                        }
                    }
                }
                rows.add(BrowseRow(cells))
            }
        }
    }

    /**
     * Sorting, selecting and first-row selection default to on; all buttons, navigation and the
     * row filter default to off. FilterColumn defaults to 1 when missing or non-numeric.
     */
    private fun readBrowse(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): Browse {
        val enableSorting = parser.getAttributeValue(null, "EnableSorting")?.toBoolean() ?: true
        val enableSelecting = parser.getAttributeValue(null, "EnableSelecting")?.toBoolean() ?: true
        val multiSelect = parser.getAttributeValue(null, "MultiSelect")?.toBoolean() ?: false
        val selectFirstRow = parser.getAttributeValue(null, "SelectFirstRow")?.toBoolean() ?: true
        val rowFilter = parser.getAttributeValue(null, "RowFilter")?.toBoolean() ?: false
        val filterColumn = parser.getAttributeValue(null, "FilterColumn")?.toIntOrNull() ?: 1
        
        val filterOpStr = parser.getAttributeValue(null, "FilterOperator") ?: "Undefined"
        // An unknown FilterOperator name becomes Undefined.
        val filterOperator = try { FilterOperators.valueOf(filterOpStr) } catch(e: Exception) { FilterOperators.Undefined }
        
        val filterValue = parser.getAttributeValue(null, "FilterValue")
        
        val buttonOk = parser.getAttributeValue(null, "ButtonOK")?.toBoolean() ?: false
        val buttonCancel = parser.getAttributeValue(null, "ButtonCancel")?.toBoolean() ?: false
        val buttonNew = parser.getAttributeValue(null, "ButtonNew")?.toBoolean() ?: false
        val buttonDelete = parser.getAttributeValue(null, "ButtonDelete")?.toBoolean() ?: false
        val buttonCustom = parser.getAttributeValue(null, "ButtonCustom")?.toBoolean() ?: false
        val buttonCustomLabel = parser.getAttributeValue(null, "ButtonCustomLabel")
        
        val navPrev = parser.getAttributeValue(null, "NavPrev")?.toBoolean() ?: false
        val navNext = parser.getAttributeValue(null, "NavNext")?.toBoolean() ?: false

        val columns = mutableListOf<BrowseColumn>()
        val rows = mutableListOf<BrowseRow>()

        // Only <Columns> and <DataRows> are read; any other direct child is skipped with its whole
        // content. A Browse therefore never has child controls.
        val depth = parser.depth
        while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || parser.depth > depth) {
            if (parser.eventType != org.xmlpull.v1.XmlPullParser.START_TAG)
                continue
            if (parser.depth == depth + 1) {
                val tagName = parser.name
                if (tagName == "Columns") {
                    readBrowseColumns(parser, columns)
                } else if (tagName == "DataRows") {
                    readBrowseRows(parser, rows)
                } else {
                    skip(parser)
                }
            }
        }
        return Browse(
            id, text, dock, invisible, emptyList(),
            enableSorting, enableSelecting, multiSelect, selectFirstRow, rowFilter, 
            filterColumn, filterOperator, filterValue, buttonOk, buttonCancel, 
            buttonNew, buttonDelete, buttonCustom, buttonCustomLabel, 
            navPrev, navNext, columns, rows
        )
    }

    /**
     * Pinned stays nullable, so a missing attribute (null) can be told apart from an explicit
     * false. InputText and Valid default to true.
     */
    private fun readRichBox(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): RichBox {
        val valid = parser.getAttributeValue(null, "Valid")?.toBoolean() ?: true
        val inputText = parser.getAttributeValue(null, "InputText")?.toBoolean() ?: true
        val label = parser.getAttributeValue(null, "Label")
        val labelColor = parser.getAttributeValue(null, "LabelColor")
        val note = parser.getAttributeValue(null, "Note")
        val noteColor = parser.getAttributeValue(null, "NoteColor")
        val readOnly = parser.getAttributeValue(null, "ReadOnly")?.toBoolean() ?: false
        val pinned = parser.getAttributeValue(null, "Pinned")?.toBoolean()
        val placeholder = parser.getAttributeValue(null, "Placeholder")
        
        val confirmed = parser.getAttributeValue(null, "Confirmed")?.toBoolean() ?: false
        
        val typeStr = parser.getAttributeValue(null, "InputType")
        // Only the exact value "Number" selects Number; every other value becomes Text. This
        // differs from readInputBox, which accepts any enum name.
        val inputType = if (typeStr == "Number") InputType.Number else InputType.Text

        val children = readChildren(parser)
        return RichBox(
            id, text, dock, invisible, children,
            valid, inputText, label, labelColor, note, noteColor, readOnly, pinned, placeholder, confirmed, inputType
        )
    }

    /**
     * A plain container whose children are read like any other control.
     */
    private fun readRichBoxes(parser: XmlPullParser, id: String?, text: String?, dock: DockType, invisible: Boolean): RichBoxes {
        val children = readChildren(parser)
        return RichBoxes(id, text, dock, invisible, children)
    }

    // Utility

    private fun isStructuralTag(name: String): Boolean {
        // These names are consumed only by the dedicated readers. readChildren ignores them and
        // their whole content, so for example a <Tab> placed under a Panel is dropped.
        return name == "Tab" || name == "Columns" || name == "DataRows" || name == "Col" || name == "DR" || name == "DC" || name == "Item"
    }

    /**
     * Expects the parser on a START_TAG and returns on its matching END_TAG. For example, a Panel
     * at depth 2 reads its depth-3 elements as controls, and readControl consumes anything deeper.
     */
    private fun readChildren(parser: XmlPullParser): List<Control> {
        val children = mutableListOf<Control>()
        val depth = parser.depth
        while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || parser.depth > depth) {
            if (parser.eventType != org.xmlpull.v1.XmlPullParser.START_TAG)
                continue
            if (parser.depth == depth + 1) {
                if (!isStructuralTag(parser.name)) {
                    children.add(readControl(parser))
                }
            }
        }
        return children
    }

    /**
     * Works like readChildren, but an InputBox, CheckBox or ListBox child has its labelPosition
     * and ratio replaced by the group's values. Any LabelPosition or Ratio written on the child
     * itself is overridden.
     */
    private fun readChildrenWithGroupContext(parser: XmlPullParser, parentRatio: Int, parentLabelPosition: PositionType): List<Control> {
        val children = mutableListOf<Control>()
        val depth = parser.depth
        while (parser.next() != org.xmlpull.v1.XmlPullParser.END_TAG || parser.depth > depth) {
            if (parser.eventType != org.xmlpull.v1.XmlPullParser.START_TAG)
                continue
            if (parser.depth == depth + 1) {
                if (!isStructuralTag(parser.name)) {
                    val child = readControl(parser)
                    // Label position and ratio of the group override those of its box controls
                    val updatedChild = if (child is BoxControl) {
                        // Only these three types are replaced, through copy; any other box control
                        // is added as parsed.
                        when (child) {
                            is InputBox -> child.copy(labelPosition = parentLabelPosition, ratio = parentRatio)
                            is CheckBox -> child.copy(labelPosition = parentLabelPosition, ratio = parentRatio)
                            is ListBox -> child.copy(labelPosition = parentLabelPosition, ratio = parentRatio)
                            else -> child
                        }
                    } else child
                    children.add(updatedChild)
                }
            }
        }
        return children
    }

    /**
     * Must start on a START_TAG, otherwise it throws IllegalStateException. It counts nesting
     * until the matching end tag and leaves the parser on it. For example, <Item><x/></Item> goes
     * 1 to 2 at <x>, 1 at </x> and 0 at </Item>.
     */
    private fun skip(parser: XmlPullParser) {
        if (parser.eventType != org.xmlpull.v1.XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                org.xmlpull.v1.XmlPullParser.END_TAG -> depth--
                org.xmlpull.v1.XmlPullParser.START_TAG -> depth++
            }
        }
    }

    /**
     * Attributes shared by InputBox, CheckBox and ListBox. After readBoxAttributes the ratio is
     * always positive and labelPosition is never null.
     */
    data class BoxAttributes(
        val label: String?,
        val enabled: Boolean,
        val triggerChange: Boolean,
        val labelPosition: PositionType,
        val labelColor: String?,
        val ratio: Int,
        val valid: Boolean
    )
}
