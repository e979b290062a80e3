/*
 * Reads book and event XML files downloaded into app-specific external storage and writes their
 * contents into DatabaseHelper tables. importBooks parses one book folder's XML into fixed-width
 * string grids through parseGrid and inserts each chapter, flagging whether its file is already
 * present. importEvents flattens an event list through parseChildren and inserts seven fields per
 * event, optionally clearing old events first. saveBook inserts catalog metadata taken from an
 * Album. Intermediate results live in the instance fields books, chapters, grid and events, and
 * each call overwrites them.
 */
package com.renmebex.sonic_classical.database;

import android.content.Context;
import android.util.Log;

import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.model.Album;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlImporter {
	FileHelper checker = new FileHelper();
	Integer columns, count;
	String xmlPath,chapters[][],books[][],grid[][];
	File dataDir;
	
	//TO HANDLE EVENT-XML CHILDREN
	ArrayList<String[]> events;

	// CONSTRUCTOR
	public XmlImporter(Context context) {

	}

	// IMPORTING BOOK AND IMPORTING CHAPTER will be done in same function as
	// book import happens
	// before chapter import. So as we get the book Id, it will be stored in
	// Chapters table with
	// corresponding chapterId.
	
	public boolean importBooks(Context context,String bookId) {
		
		// Both paths come from getExternalFilesDir, which creates the named directory if it is
		// missing; the XML is expected at bookId/bookId.xml inside the fixed base folder.
		dataDir=context.getExternalFilesDir(".system data/SO/android/secured/"+bookId);
		xmlPath = context
				.getExternalFilesDir(
						".system data/SO/android/secured/" + bookId + "/"
								+ bookId + ".xml").getAbsolutePath();
		Log.d("Success", "XML PULLED");
		Document document = parseXml(xmlPath);
		DatabaseHelper db = new DatabaseHelper(context);
		try {
			if (document != null) {
				//PARSING AND INSERTING BOOK DATA
				NodeList parentNodeList = document
						.getElementsByTagName("book");
				// The book grid has exactly one row, so only the first book element fits. A second
				// book element overflows the grid and parseGrid returns null, after which the
				// first chapter insert throws on books[0][0]; that exception is caught and the
				// method returns false.
				count=1;
				columns=4;
				Log.d("Success", "PARENT NODE "+parentNodeList.toString());
				Log.d("PARENT NODE LIST LENGTH: ",""+ parentNodeList.getLength());
				books = parseGrid(parentNodeList,count,columns);
				//--------------------------------------------------------------------------------------------
				
				//PARSING AND INSERTING CHAPTER DATA
				NodeList chapterDetailsList = document.getElementsByTagName("chapter");
				// One row per chapter element, each holding up to four leaf children in document
				// order.
				count=chapterDetailsList.getLength();
				columns=4;
				Log.d("XmlImporter-Utility Class", "CHAPTER DETAIL LIST "+chapterDetailsList.toString());
				Log.d("XmlImporter-Utility Class", "CHAPTER DETAIL LIST LENGTH : "+count);
				chapters = parseGrid(chapterDetailsList, count, columns);
				Log.d("XmlImporter-Utility Class", "xml imported");
				for(int i=0;i<chapters.length;i++){
					// chapters[i][2] is checked as a file name under dataDir. The fifth
					// insertChapter argument is 1 when that file already exists and 0 otherwise,
					// and books[0][0] ties every chapter to the single parsed book.
					if(checker.hasDownloadedFile(chapters[i][2],dataDir))
						db.insertChapter(chapters[i][0],books[0][0], chapters[i][1], chapters[i][2],1,chapters[i][3]);
					else
						db.insertChapter(chapters[i][0],books[0][0], chapters[i][1], chapters[i][2],0,chapters[i][3]);
				}
				// Reached once all chapters are inserted; a missing or unparsable XML gives a null
				// document and the method returns false.
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e("FAILED: ", "" + e.getMessage());
		}
		return false;
	}
	
	/**
	 * A book of type "Paid" gets a second row whose title has " - Demo" appended and whose other
	 * fields are identical; the method returns false only for a null book.
	 */
	public boolean saveBook(Context context,Album book) {
		
		if (book != null) {
			DatabaseHelper db = new DatabaseHelper(context);
			db.insertBook(book.getTitle(), book.getAuthorName(), book.getReleaseDate(), book.getCategory(), book.getCoverImage(), book.getInformation(), book.getType(), book.getFullTracksDownloadUrl(), book.getSampleTracksDownloadUrl(), book.getGoogleInAppSKU(),book.getBuyCDLink());
				if(book.getType().equals("Paid"))
				{
					db.insertBook(book.getTitle()+" - Demo", book.getAuthorName(), book.getReleaseDate(), book.getCategory(), book.getCoverImage(), book.getInformation(), book.getType(), book.getFullTracksDownloadUrl(), book.getSampleTracksDownloadUrl(), book.getGoogleInAppSKU(),book.getBuyCDLink());
				}
			
		
			return true;
		} else {
			return false;
		}
	}

	//This function is used by above function to parse the XML data
	//parameter - xmlPath = location of XML file in memory
	public Document parseXml(String xmlPath) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		DocumentBuilder db;
		Document doc = null;
		FileInputStream inputStream = null;
		try {

			inputStream = new FileInputStream(xmlPath);
			Log.d("Success", "INPUT STREAM CREATED");
			if (inputStream != null) {
				db = dbf.newDocumentBuilder();
				Log.d("Success", "DOC BUILDER CREATED");
				doc = db.parse(inputStream);
				Log.d("Success", "DOC CREATED");
			}
		} catch (ParserConfigurationException e) {
			Log.e("Error--->ParserConfigurationException : ", e.getMessage());
		} catch (SAXException e) {
			Log.e("Error--->SAXException : ", e.getMessage());
		} catch (IOException e) {
			Log.e("Error--->IOException : ", e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return doc;
	}
	
	/**
	 * Fills a rowCount by columnCount grid with one row per element node and one column per leaf
	 * child. For a chapter element with four single-value children 1, x, f.mp3 and 9, the row is
	 * [1, x, f.mp3, 9]. More rows or columns than were allocated throw, and the method then
	 * returns null; fewer leave null cells.
	 */
	public String[][] parseGrid(NodeList nodeList,Integer rowCount, Integer columnCount){
		try {
			grid = new String[rowCount][columnCount];
			
			Integer pRow=0,pColumn=0; //RowIndex,ColumnIndex
			String nodeValue;
			
			//Parsing Loop
			for (int count = 0; count < nodeList.getLength(); count++) {
				Node tempNode = nodeList.item(count);
				Log.d("PARENT NODE : "+count, ""+tempNode.getNodeName().toString());
				if (tempNode.getNodeType()!=Node.TEXT_NODE ) {
					NodeList childNodeList = tempNode.getChildNodes();
					for (int childNode = 0; childNode < childNodeList.getLength(); childNode++) {
						
						Node childTempNode = childNodeList.item(childNode);
						// Whitespace between tags is a text node, and an element with more than
						// one child node is a nested structure rather than a value, so neither
						// takes a column.
						if(childTempNode.getNodeType()==Node.TEXT_NODE||childTempNode.getChildNodes().getLength()>1)
							continue;
						if (!childTempNode.getNodeName().equalsIgnoreCase("image")) {
							Log.d("***NODE DETAILS: NAME-->VALUE"+childNode, ""+childTempNode.getNodeName().toString()+"-->"+childTempNode.getTextContent());
						}
						nodeValue=childTempNode.getTextContent();
						//PUSH CHAPTER DETAIL VALUE INTO 2D ARRAY THAT IS TO BE RETURNED.
						grid[pRow][pColumn] = nodeValue;
						pColumn++;
					}
					pRow++;
					pColumn=0;
				}
			}
			return grid;
		} catch (Exception e) {
			Log.d("XmlImporter-Utility Class", "Error: "+e.getMessage());
		}
		return null;
	}

	//IMPORTATION OF EVENTS FROM ONLINE XML FILE
	public boolean importEvents(Context context,boolean deleteExisting) {
		boolean status=false;
		try {
			//GET THE XML FILE PATH
			String xmlPath= context.getExternalFilesDir(".system data/SO/android/secured/"+context.getResources().getString(R.string.cm_event_list_xml_file)).getAbsolutePath();
			File xmlFile = new File(xmlPath);
			// Getting the path through getExternalFilesDir creates a directory there if nothing
			// existed. An empty directory is deleted here, after which parsing finds no file and
			// the method returns false.
			if (xmlFile.isDirectory())
				xmlFile.delete();
			
			//COLLECT ALL THE NODE DATA IN AN ARRAY LIST
			Document doc = parseXml(xmlPath);
			if (doc != null) {
				//PARSING AND INSERTING EVENT DATA
				NodeList parentNodeList = doc.getElementsByTagName("EventList");
				// Each pass looks up the same tag name again, so events ends up with the entries
				// of every EventList element; extra EventList elements only repeat that work.
				for(int count = 0;count < parentNodeList.getLength(); count++){
					Node temp = parentNodeList.item(count);
					if (temp.getNodeType() != Node.TEXT_NODE) {
						String nodeName = parentNodeList.item(count)
								.getNodeName();
						NodeList childNodeList = doc
								.getElementsByTagName(nodeName);
						// All event table columns to be returned
						int columns = 7;
						events = parseChildren(childNodeList,columns);
					}
				}
				
				//IF OPERATION SUCCESSFUL, THEN ADD IT TO THE DATA BASE
				if(events != null){
					DatabaseHelper db = new DatabaseHelper(context);
					// Existing events are cleared only after the document parsed, so a file that
					// fails to parse never empties the table.
					if(deleteExisting){
						db.deleteAllEvents(); //ALL PREVIOUS EVENTS ARE DELETED/CLEARED FROM THE DATABASE
					}
					for(int i = 0;i < events.size(); i++){
						String [] eventArr = events.get(i);
						db.insertEvent(eventArr[0], eventArr[1],
						eventArr[2], eventArr[3], eventArr[4],
						eventArr[5], eventArr[6]);
					}
				}
				// The XML file is deleted after a successful parse, whether or not any events were
				// found.
				xmlFile.delete();
			}
			// Status reflects only whether the document parsed, and insert results are not
			// checked. Any exception, such as an event with more than seven fields, yields false.
			status=(doc != null);
		} catch (Exception e) {
			e.printStackTrace();
			status=false;
		}
		return status;
	}
	
	/**
	 * Builds one String[maxFields] for each element child of each node and fills it with the text
	 * of that child's element children in order. An EventList holding one event with children x
	 * and y gives one array [x, y, null, ...]. An event with more than maxFields fields throws
	 * ArrayIndexOutOfBoundsException to the caller.
	 */
	public ArrayList<String[]> parseChildren(NodeList parentNodeList,int maxFields) {
		ArrayList<String[]> allEvents = new ArrayList<String[]>();
		
		//PARSING XML DATA AND PUSH TO INSERT
		for (int count = 0; count < parentNodeList.getLength(); count++) {
			Node tempNode = parentNodeList.item(count);
			Log.d("xml parser", "" + tempNode.getNodeName());
			if (tempNode.getNodeType() != Node.TEXT_NODE) {
				// LOOP THROUGH CHILD-NODES OF EVENT_LIST
				NodeList nodeList = tempNode.getChildNodes();
				for (int innerCount = 0; innerCount < nodeList.getLength(); innerCount++) {
					Node innerTempNode = nodeList.item(innerCount);
					if (innerTempNode.getNodeType() != Node.TEXT_NODE) {
						Log.d("xml importer", "" + innerTempNode.getNodeName().toString());
						
						NodeList childNodeList = innerTempNode.getChildNodes();
						int field = 0;
						String[] singleEntry = new String[maxFields];
						for (int childNode = 0; childNode < childNodeList
								.getLength(); childNode++) {
							
							Node childTempNode = childNodeList.item(childNode);
							if (childTempNode.getNodeType() != Node.TEXT_NODE) {
								Log.d("xml importer", ""+ childTempNode.getNodeName().toString());
								singleEntry[field] = childTempNode.getTextContent();
								field++;
							}
						}
						//ADD AN ENTRY INTO THE ARRAY LIST
						allEvents.add(singleEntry);
					}
				}
			}
		}
		return allEvents;
	}
}
