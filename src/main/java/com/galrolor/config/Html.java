package com.galrolor.config;

import android.content.Context;
import android.database.Cursor;

import com.garnerel.btchinaihs_songlite.R;

public class Html {
	/**
	 * Used only to read string resources in getExamList and getProseData. getSentenceTop's
	 * parameter c and the local arrays named c in the poem methods hide this field inside those
	 * methods.
	 */
	Context c;

	public Html(Context context) {
		c = context;
	}

	/**
	 * Wraps the given fragment as the body of a complete page with UTF-8, a fixed non-zoomable
	 * viewport and styles.css from the assets. Its getClick(txt) function sets document.location
	 * to encodeURI(txt), so the onclick handlers written by getSentenceChild and CalendarHtml
	 * navigate to strings like "t::3" or "date::…".
	 */
	public String MakeHtml(String html) {
		String str = "<html>";
		str += "<head><meta charset=\"utf-8\"/>";
		str += "<meta name=\"viewport\" content=\"initial-scale=1.0;maximum-scale=1.0; user-scalable=0;\"/>";
		str += "<script type=\"text/javascript\" language=\"javascript\"> ";
		str += "  function getClick(txt){ document.location=encodeURI(txt);}</script>";
		str += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/styles.css\" ／>";
		str = str + "</head><body>" + html + "</body></html>";
		return str;
	}

	/**
	 * Builds one timeline entry as a three-row table. The 30px left cells have a right border that
	 * draws a vertical line, the middle row holds a round title badge, and the content cell spans
	 * all three rows. The align text is pasted inside that td tag after rowspan="3" and a space,
	 * so the caller passes a whole attribute such as align="left", or an empty string.
	 */
	public String MakeChild(String title, String content, int num, String align) {
		String str2 = "";
		for (int i = 0; i < num; i++) {
			str2 += "<p>&nbsp;</p>";
		}
		String str = "<div style=\" width:60px; height:60px; background-color:#026102; border-radius:30px;\">";
		str += "<span style=\"height:60px; line-height:60px; display:block; color:#fefefe; text-align:center\">"
				+ title + "</span></div>";
		// The badge is a 60px cell with border-radius 30px, half its width, so it renders as a
		// circle. line-height equal to the height centers the title vertically.
		str = "<table style=\"width:60px; height:60px;\" >";
		str += "<tr><td style=\"width:60px; height:60px; background-color:#026102; border-radius:30px;\"><span style=\"height:60px; line-height:60px; display:block; color:#fefefe; text-align:center\">"
				+ title + "</span></td></tr></table>";
		String html = "<table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:30px;border-right: solid 1px #cccccc;\">&nbsp;</td>"
				+ "<td style=\"width:50px;\">&nbsp;</td><td style=\"width:100%;\" rowspan=\"3\" "
				+ align + ">" + content + "</td></tr>";
		html += "<tr><td style=\"width:80px;height:70px;\" colspan=\"2\" align=\"center\"  >"
				+ str
				+ "</td></tr>"
				+ "<tr><td style=\"width:30px;border-right: solid 1px #cccccc;\">&nbsp;</td>"
				+ "<td style=\"width:50px;\">&nbsp;</td></tr></table>";
		return html;
	}

	/**
	 * Splits text and pinyin into clauses the same way, then prints each pinyin clause as h3 above
	 * its text clause as h5. The old <br> tags are stripped, <br> is appended after each
	 * full-width comma, period and question mark, and the text is split on <br>. For example,
	 * "A，B。" gives ["A，", "B。"], and String.split drops the empty trailing piece. content_py must
	 * yield at least as many clauses as content, or indexing c_py throws.
	 */
	public String getPoemJU(String content, String content_py) {

		String[] c = content.toString().replace("<br>", "").replace("，", "，<br>")
				.replace("。", "。<br>").replace("？", "？<br>").split("<br>");

		String[] c_py = content_py.toString().replace("<br>", "").replace("，", "，<br>")
				.replace("。", "。<br>").replace("？", "？<br>").split("<br>");

		String html = "";

		for (int i = 0; i < c.length; i++) {
			html += "<p><h3>" + (c_py[i] + "</h3>").replace("<br>", "</p>");
			html += "<p><h5>" + (c[i] + "</h5>").replace("<br>", "</p>");
		}
		return html;
	}

	/**
	 * Splits into clauses like the two-argument form, then joins them two at a time into one h5
	 * paragraph, because the body moves i forward once more. With clauses A，B，C。 the first pass
	 * writes "A，B，", i then becomes 2, and the second pass writes "C。". That clause is followed at
	 * once by the closing tags, since i reaches 3, which is not below 3.
	 */
	public String getPoemJU(String content) {

		String[] c = content.toString().replace("<br>", "").replace("，", "，<br>")
				.replace("。", "。<br>").replace("？", "？<br>").split("<br>");

		String html = "";

		for (int i = 0; i < c.length; i++) {
			html += "<p><h5>" + c[i].replace("<br>", "");
			i = i + 1;
			if (i < c.length) {
				html += c[i].replace("<br>", "") + "</h5></p>";
			} else {
				html += "</h5></p>";
			}
		}
		return html;
	}

	/**
	 * Pairs clauses two per paragraph exactly as getPoemJU(String) does, but indents each line
	 * with four spaces, sets a font color and size, and ends with two line breaks.
	 */
	public String getPoemJU2(String content) {

		String[] c = content.toString().replace("<br>", "").replace("，", "，<br>")
				.replace("。", "。<br>").replace("？", "？<br>").split("<br>");

		String html = "";

		for (int i = 0; i < c.length; i++) {
			html += "<p>&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#323232\" size=\"20px\" >"
					+ c[i].replace("<br>", "");
			i = i + 1;
			if (i < c.length) {
				html += c[i].replace("<br>", "") + "</font>&nbsp;&nbsp;&nbsp;&nbsp;</p>";
			} else {
				html += "</font>&nbsp;&nbsp;</p>";
			}
		}
		return html + "</br></br>";
	}

	/**
	 * Empty full-width spacer. height is pasted into the CSS with "px" appended, so "10" gives a
	 * 10px gap.
	 */
	public String getFG(String height) {
		String html = "<table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:100%;height:" + height + "px;\"></td></tr></table>";
		return html;
	}

	/**
	 * A 100px separator (48 + 4 + 48). It reuses MakeChild's 30px left column with its right
	 * border, so stacked entries line up on the same vertical line. The middle row draws a dashed
	 * rule across the other two columns.
	 */
	public String getFG() {
		String html = "<table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:30px;height:48px;border-right: solid 1px #cccccc;\"></td>"
				+ "<td style=\"width:50px;height:48px;\"></td>"
				+ "<td style=\"width:100%;height:48px;\"></td></tr>";
		html += "<tr><td style=\"width:30px;height:4px;border-right: solid 1px #cccccc;\"></td>"
				+ "<td style=\"width:50px;height:4px;border-top: dashed 1px #cccccc;\"></td>"
				+ "<td style=\"width:100%;height:4px;border-top: dashed 1px #cccccc;\"></td></tr>";
		html += "<tr><td style=\"width:30px;height:48px;border-right: solid 1px #cccccc;\"></td>"
				+ "<td style=\"width:50px;height:48px;\"></td>"
				+ "<td style=\"width:100%;height:48px;\"></td></tr>";
		html += "</table>";
		return html;
	}

	/**
	 * One full-width cell with its content centered.
	 */
	public String getTable(String content) {
		String html = "<table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:100%;text-align: center;\">" + content
				+ "</td></tr></table>";
		return html;
	}

	/**
	 * Lists exams newest first, each one linked as "ExamId::<examId>". sql is appended after the
	 * ORDER BY, so it must be empty or a trailing clause that is valid there. With an empty sql a
	 * 10px spacer follows each exam. Any exception stops the work and returns the HTML built so
	 * far, which may be an empty string.
	 */
	public String getExamList(String sql) {
		String html = "";
		Cursor cur = null;
		int i;

		try {
			cur = Config.Poetry
					.Query("select examId,examName,IsDate,IsValid,Range ,number from exam order by examId desc "
							+ sql);
			// An empty result shows the DataIsNull resource text in place of a list.
			if (cur.getCount() == 0) {
				html = "<p>&nbsp;</p><p>" + c.getString(R.string.DataIsNull) + "</p>";
			} else {
				while (cur.moveToNext()) {
					// i is the count query's result for this exam: exam_list rows whose examcode
					// equals column 0 and whose isright is 0. Column 0 is pasted unquoted into
					// that SQL.
					i = Config.Poetry.getNumber("select count(*)  from exam_list  where examcode="
							+ cur.getString(0) + " and isright=0");
					html += "<a href=\"ExamId::"
							+ cur.getString(0)
							+ "\"><table style=\"width:100%;border-right: solid 1px #cccccc;border-top: solid 1px #cccccc;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
					// The left cell shows 100 * i / number in integer arithmetic, where i is the
					// count of matching exam_list rows. With number 30 and i 30 it shows 100. Column
					// 5 must parse as a nonzero int, or the exception ends the loop and the rows
					// built so far are returned.
					html += "<tr><td  style=\"width:25%;border-bottom: solid 1px #cccccc;border-left: solid 1px #cccccc;\" class=\"lable4\" rowspan=\"5\">"
							+ 100 * i / Integer.parseInt(cur.getString(5))
							+ "</td> ";
					html += " <td style=\"width:75%;border-bottom: dashed 1px #cccccc;border-left: solid 1px #cccccc;text-align:left;\"  ><h6>&nbsp;"
							+ cur.getString(1) + "</h6></td></tr>";
					// Each label comes from a string resource with tab characters removed,
					// followed by a cursor column: Range is column 4 here, and IsDate is column 2
					// in the next row.
					html += "<tr><td style=\"width:75%;border-bottom: dashed 1px #cccccc;border-left: solid 1px #cccccc;text-align:left;\"  >&nbsp;"
							+ c.getString(R.string.ExamSummaryRange).replace("\t", "")
							+ cur.getString(4) + "</td></tr>";
					html += "<tr><td style=\"width:75%;border-bottom: dashed 1px #cccccc;border-left: solid 1px #cccccc;text-align:left;\" >&nbsp;"
							+ c.getString(R.string.ExamSummaryDate).replace("\t", "")
							+ cur.getString(2) + "</td></tr>";
					// Column 3 must parse as an int, which is handed to DateTime._ExamTime for
					// display. A non-numeric value throws and ends the whole list at this point.
					html += "<tr><td style=\"width:75%;border-bottom: dashed 1px #cccccc;border-left: solid 1px #cccccc;text-align:left;\" >&nbsp;"
							+ c.getString(R.string.ExamSummaryTime).replace("\t", "")
							+ DateTime._ExamTime(Integer.parseInt(cur.getString(3))) + "</td></tr>";
					// Every "1" in the ExamSummaryNumber resource is replaced with column 5. With
					// number "30" a template reading "共1题" shows "共30题", but any other "1" in that
					// text would be replaced too.
					html += "<tr><td style=\"width:75%;border-bottom: solid 1px #cccccc;border-left: solid 1px #cccccc;text-align:left;\">&nbsp;"
							+ c.getString(R.string.ExamSummaryNumber).replace("\t", "")
									.replace("1", cur.getString(5)) + "</td></tr>";
					html += "</table></a>";
					if (sql.equals("")) {
						html += getFG("10");
					}
				}
			}
			cur.close();
		} catch (Exception e) {
			// return whatever was built so far
		} finally {
			// Closes the cursor when an exception skips the close inside the try. cur stays null
			// if Query itself threw.
			if (cur != null)
				cur.close();
		}
		return html;
	}

	/**
	 * A 2×2 grid that fills its container. The dashed borders on the inner sides of the four empty
	 * cells draw a cross through the center.
	 */
	public String get() {
		String html = "<table style=\"width:100%;height:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:50%;height:50%;border-bottom: dashed 1px #cccccc;border-right: dashed 1px #cccccc;\">&nbsp</td>"
				+ "<td style=\"width:50%;height:50%;border-bottom: dashed 1px #cccccc;border-left: dashed 1px #cccccc;\">&nbsp</td></tr>";
		html += "<tr><td style=\"width:50%;height:50%;border-top: dashed 1px #cccccc;border-right: dashed 1px #cccccc;\">&nbsp</td>"
				+ "<td style=\"width:50%;height:50%;border-top: dashed 1px #cccccc;border-left: dashed 1px #cccccc;\">&nbsp</td></tr>";

		return html;
	}

	/**
	 * Fills a 5+4 grid of cells. Slots {0} to {8} get the text of each item as a "v::<index>"
	 * link, and slots {10} to {18} get that cell's extra style. Items past index 8 have no slot.
	 * With fewer than nine items, the unused placeholders stay in the output as literal text.
	 * "{1}" does not match inside "{10}", so the two sets of placeholders do not clash.
	 */
	public String getSentenceTop(String c, String[] item) {
		String value = "";
		String value_ = "";
		String html = "<table style=\"width:100%;height:80px;background-color:#ffffff;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:20%;height:40px;text-align:center;font-size:20px;{10}\">{0}</td>";
		html += "<td style=\"width:20%;height:40px;text-align:center;font-size:20px;{11}\">{1}</td>";
		html += "<td style=\"width:20%;height:40px;text-align:center;font-size:20px;{12}\">{2}</td>";
		html += "<td style=\"width:20%;height:40px;text-align:center;font-size:20px;{13}\">{3}</td>";
		html += "<td style=\"width:20%;height:40px;text-align:center;font-size:20px;{14}\">{4}</td></tr>";

		html += "<tr><td style=\"width:20%;height:40px;text-align:center;font-size:20px;{15}\">{5}</td>";
		html += "<td style=\"width:20%;height:40px;text-align:center;font-size:20px;{16}\">{6}</td>";
		html += "<td style=\"width:20%;height:40px;text-align:center;font-size:20px;{17}\">{7}</td>";
		html += "<td style=\"width:20%;height:40px;text-align:center;font-size:20px;{18}\">{8}</td>";
		html += "<td style=\"width:20%;height:40px;text-align:center;\">&nbsp;</td></tr></table>";

		for (int i = 0; i < item.length; i++) {
			// Any item equal to c gets the green round background and white text. If c matches
			// several items, all of them are highlighted.
			value_ = item[i].equals(c) ? "background-color:#026102; border-radius:30px;" : "";

			value = item[i].equals(c) ? "<a href=\"v::" + i
					+ "\" style=\" text-decoration:none;\" ><span style=\"height:38px; line-height:38px; display:block; color:#fefefe; text-align:center;\"><font color=\"#ffffff\">"
					+ item[i] + "</font></span></a>" : "<a href=\"v::" + i
					+ "\" style=\" text-decoration:none;\">" + item[i] + "</a>";
			html = html.replace("{" + i + "}", value);
			html = html.replace("{" + (i + 10) + "}", value_);
		}
		return html;
	}

	/**
	 * A clickable card with the title on the left and the author on the right. Clicking calls
	 * getClick('t::' + num), which navigates to that string.
	 */
	public String getSentenceChild(String title, String author, String title1, int num) {
		String html = "";
		html = "<table style=\"width:100%;height:30px;background-color:#ffffff;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" onclick=\"getClick('t::"
				+ num + "')\">";
		html += "<tr><td style=\"width:100%;height:28px;text-align:left;font-size:18px;\">" + title
				+ "</td></tr>";
		html += "<tr><td style=\"width:100%;height:25px;text-align:right;font-size:16px;\">"
				+ author + "</td></tr></table>";
		html += "</a>";
		return html;
	}

	/**
	 * Same spacer as getFG(String), but filled with light grey so it shows as a band between white
	 * blocks.
	 */
	public String getFG2(String height) {
		String html = "<table style=\"width:100%;background-color:#f2f2f2;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:100%;height:" + height
				+ "px;background-color:#f2f2f2;\"></td></tr></table>";
		return html;
	}

	/**
	 * Stacks title, author and description, with blank rows of fixed height between them. Each
	 * text uses an article_* class from styles.css.
	 */
	public String getSentenceDesc(String title, String author, String desc) {
		String html = "<table style=\"width:100%;background-color:#ffffff;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:100%;height:20px;\">&nbsp;</td></tr>";
		html += "<tr><td style=\"width:100%;height:35px;\"><span class=\"article_title\">" + title
				+ "</span></td></tr>";
		html += "<tr><td style=\"width:100%;height:25px;\">&nbsp;</td></tr>";
		html += "<tr><td style=\"width:100%;height:25px;\">&nbsp;&nbsp;<span class=\"article_author\">"
				+ author + "</span></td></tr>";
		html += "<tr><td style=\"width:100%;height:30px;\">&nbsp;</td></tr>";
		html += "<tr><td style=\"width:100%;text-align:left;\">&nbsp;&nbsp;<span class=\"article_desc\">"
				+ desc + "</span></td></tr></table>";
		return html;
	}

	/**
	 * Draws a header row with the weekday names, Sunday first, then a grid for the current month.
	 * time holds year, month and day as strings from a "yyyy-MM-dd" date. The grid uses WeekDay as
	 * the number of blank cells before day 1, so a month that starts on Tuesday needs 2. MaxDay is
	 * the number of days in the month.
	 */
	public String CalendarHtml() {
		String html = "<table style=\"width:100%;background-color:#e7e6e6;border-bottom: solid 1px #cccccc;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:1%;height:30px;\">&nbsp;</td>";
		html += "<td style=\"width:14%;height:30px;border-right: dashed 1px #cccccc;\" class=\"calendar_1\">周 日</td>";
		html += "<td style=\"width:14%;height:30px;border-right: dashed 1px #cccccc;\" class=\"calendar_1\">周 一</td>";
		html += "<td style=\"width:14%;height:30px;border-right: dashed 1px #cccccc;\" class=\"calendar_1\">周 二</td>";
		html += "<td style=\"width:14%;height:30px;border-right: dashed 1px #cccccc;\" class=\"calendar_1\">周 三</td>";
		html += "<td style=\"width:14%;height:30px;border-right: dashed 1px #cccccc;\" class=\"calendar_1\">周 四</td>";
		html += "<td style=\"width:14%;height:30px;border-right: dashed 1px #cccccc;\" class=\"calendar_1\">周 五</td>";
		html += "<td style=\"width:14%;height:30px;\" class=\"calendar_1\">周 六</td>";
		html += "<td style=\"width:1%;height:30px;\">&nbsp;</td></tr></table>";
		String[] time;
		int WeekDay, MaxDay;
		time = DateTime.getDate("yyyy-MM-dd").split("-");
		WeekDay = DateTime.DateToWeek2(time[0] + "-" + time[1] + "-01");
		MaxDay = DateTime.getDaysByYearMonth(Integer.parseInt(time[0]), Integer.parseInt(time[1]));

		html += "<table style=\"width:100%;background-color:#ffffff;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:1%;height:5px;\" >&nbsp;</td>";
		html += "<td style=\"width:14%;height:5px;border-bottom: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-bottom: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-bottom: dotted 1px #cccccc;\">&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-bottom: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-bottom: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-bottom: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-bottom: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:1%;height:5px;\">&nbsp;</td></tr>";
		html += "<tr><td style=\"width:1%;height:5px;border-right: dotted 1px #cccccc;\" >&nbsp;</td>";
		// Cell i shows day i - WeekDay. With WeekDay 3 and MaxDay 31, cells 1 to 3 are blank, cell
		// 4 is day 1, and 34 cells are written in all.
		for (int i = 1; i <= WeekDay + MaxDay; i++) {
			String style = "";
			String style2 = "";
			String number = "";
			if (i <= WeekDay) {
				style = "calendar_1";
				number = "&nbsp;";
				style2 = "";
				html += getDayTD(number, style, style2);
			} else {
				// Past days get calendar_2, today gets calendar_3, and later days get calendar_4.
				if (i - WeekDay < Integer.parseInt(time[2])) {
					style = "calendar_2";
				} else if (i - WeekDay == Integer.parseInt(time[2])) {
					style = "calendar_3";
				} else {
					style = "calendar_4";
				}
				// day of month, zero-padded to two digits
				String d = i - WeekDay < 10 ? "0" + (i - WeekDay) : "" + (i - WeekDay);

				// only past days are clickable
				style2 = i - WeekDay < Integer.parseInt(time[2]) ? " onclick=\"getClick('date::"
						+ time[0] + "-" + time[1] + "-" + d + "')\"" : "";
				number = (i - WeekDay) + "";
				html += getDayTD(number, style, style2);
			}

			// A row closes after every seventh cell. A new row opens only if more cells follow, so
			// when the total is a multiple of 7, such as 35, no empty row is left open.
			if (i != 0 && i % 7 == 0) {
				if ((i + 1) <= WeekDay + MaxDay) {
					html += "<td style=\"width:1%;height:5px;\" >&nbsp;</td></tr>"
							+ "<tr><td style=\"width:1%;height:5px;border-right: dotted 1px #cccccc;\" >&nbsp;</td>";
				} else {
					html += "<td style=\"width:1%;height:5px;\" >&nbsp;</td></tr>";
				}
			}
		}

		// Pads the last row to seven cells and closes it, unless the loop already closed it. With
		// 34 cells, 34 % 7 = 6, so one blank cell is added; with 35 none.
		for (int j = 0; j < (7 - (WeekDay + MaxDay) % 7) % 7; j++) {
			html += getDayTD("&nbsp;", "calendar_1", "");
		}

		if ((WeekDay + MaxDay) % 7 != 0)
			html += "<td style=\"width:1%;height:5px;\" >&nbsp;</td></tr>";
		// Closing border row that matches the dotted top row written before the day cells.
		html += "<tr><td style=\"width:1%;height:5px;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-top: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-top: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-top: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-top: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-top: dotted 1px #cccccc;\" >&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-top: dotted 1px #cccccc;\">&nbsp;</td>"
				+ "<td style=\"width:14%;height:5px;border-top: dotted 1px #cccccc;\">&nbsp;</td>"
				+ "<td style=\"width:1%;height:5px;\" >&nbsp;</td></tr>";
		return html;
	}

	/**
	 * One day cell. click is pasted as raw attribute text after the class, so it must be empty or
	 * start with a space, as CalendarHtml's onclick text does.
	 */
	public String getDayTD(String text, String className, String click) {
		return "<td style=\"width:14%;height:30px;border-right: dotted 1px #cccccc;border-bottom: dotted 1px #cccccc;\" class=\""
				+ className + "\" " + click + ">" + text + "</td>";
	}

	/**
	 * Lists every row of porse by p_id as a card linked "p::<p_id>". The card shows a thumbnail,
	 * the name, and an author link "au::<a_id>" labeled with the ChildTitle5 resource. Any
	 * exception returns the cards built so far.
	 */
	public String getProseData() {
		String html = "";

		Cursor cur = null;
		try {
			cur = Config.Prose
					.Query("select p_id,p_img,p_name,a_id,a_name from porse order by p_id");
			while (cur.moveToNext()) {
				html += "<a href=\"p::" + cur.getString(0) + "\">";
				html += "<table style=\"width:100%;background-color:#ffffff;border-top: solid 5px #f5f5f5;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
				html += "<tr><td style=\"width:100px;height:60px;\" rowspan=\"2\" >";

				// The file name is "p" followed by column 1, so a value of "12.jpg" loads
				// prose/img/p12.jpg.
				html += "<img src=\"file:///android_asset/prose/img/p" + cur.getString(1)
						+ "\" style=\"width:100px;height:60px;position:relative;z-index:1;left:0px;top:0px;\" algin=\"left\" />";

				// p_border.png is positioned absolutely with z-index 2, so it lies over the
				// thumbnail, which has z-index 1, as a frame.
				html += "<img src=\"file:///android_asset/prose/img/p_border.png\" style=\"width:100px;height:60px;position:absolute; z-index:2;left:0px;\" algin=\"left\" />"
						+ "</td>";
				html += "<td style=\"width:100%;height:30px;\" class=\"article_desc\">";
				html += cur.getString(2);
				html += "</td></tr>";
				html += "<tr> <td style=\"width:100%;height:30px;\" class=\"calendar_5\">";
				html += "&nbsp;&nbsp;&nbsp;"
						+ c.getString(R.string.ChildTitle5)
						+ ":<a href=\"au::"
						+ cur.getString(3)
						+ "\">"
						+ cur.getString(4)
						+ "</a>";
				html += "</td></tr></table></a>";
			}
			cur.close();
		} catch (Exception e) {
			// return whatever was built so far
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return html;
	}

	/**
	 * Shows the name, author and text in a middle column of 92%, with 4% margins on each side. Two
	 * line breaks come before the table and three after the text.
	 */
	public String getProseDesc(String name, String author, String desc) {
		String html = "";
		html = "<div style=\"width:100%;\"><br><br>";
		html += "<table style=\"width:100%;background-color:#ffffff;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		html += "<tr><td style=\"width:4%;height:30px;border-bottom: dotted 1px #f5f5f5;\" >&nbsp;</td>"
				+ "<td style=\"width:92%;height:30px;border-bottom: dotted 1px #f5f5f5;\" class=\"prose_title\">"
				+ name + "</td>";
		html += "<td style=\"width:4%;height:30px;border-bottom: dotted 1px #f5f5f5;\" >&nbsp;</td></tr>";

		html += "<tr><td style=\"width:4%;height:24px;\" >&nbsp;</td>"
				+ "<td style=\"width:92%;height:24px;\" class=\"prose_author\">" + author + "</td>";
		html += "<td style=\"width:4%;height:24px;\" >&nbsp;</td></tr>";
		html += "<tr><td style=\"width:4%;\" >&nbsp;</td>"
				+ "<td style=\"width:92%;\" class=\"prose_desc\">" + desc + "<br><br><br></td>";
		html += "<td style=\"width:4%;\" >&nbsp;</td></tr>";
		html += "</table>";
		return html + "</div>";
	}

	/**
	 * aid is pasted unquoted into the WHERE clause, so it must be a literal that a_id can compare
	 * with, such as a number. Each matching row adds its image from prose/author/ and its
	 * description.
	 */
	public String getProseAuthor(String aid) {
		String html = "";
		String info = "";

		Cursor cur = null;
		try {
			cur = Config.Prose
					.Query("select a_name,a_img,a_desc,a_desc1 from p_file2 where a_id=" + aid);
			while (cur.moveToNext()) {
				html += "<table style=\"width:100%;background-color:#ffffff;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
				html += "<tr><td style=\"width:4%;\" >&nbsp;</td>";
				html += "<td style=\"width:92%;\" >"
						+ "<img src=\"file:///android_asset/prose/author/" + cur.getString(1)
						+ "\" />" + "</td>";
				html += "<td style=\"width:4%;\" >&nbsp;</td></tr>";

				info = cur.getString(2);
				// a_desc1 is appended only when it is not empty. If that column is NULL, getString
				// returns null, length() throws, and the method returns the markup so far, which
				// ends after the image row.
				if (cur.getString(3).length() > 0) {
					info += cur.getString(3);
				}

				html += "<tr><td style=\"width:4%;\" >&nbsp;</td>"
						+ "<td style=\"width:92%;\" class=\"prose_desc\">" + info + "</td>";
				html += "<td style=\"width:4%;\" >&nbsp;</td></tr>";
				html += "</table>";
			}
			cur.close();
		} catch (Exception e) {
			// return whatever was built so far
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return html;
	}

}
