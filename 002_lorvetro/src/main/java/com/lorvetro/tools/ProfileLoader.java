/*
 * Builds the table of EEP profiles known to the registry, from two sources. loadProfiles parses an
 * XML catalogue. For each translation element it creates an EepProfile, fills in its multi-message
 * layout and typed data fields, and hands it to SensorRegistry. It then appends three generic
 * profiles whose texts come from the language properties. The two register methods instead add
 * fixed lists of profile IDs and then call classifyProfiles; loadProfiles never calls it. All
 * display texts come from the shared language Properties, which are read once when the class
 * loads.
 */
package com.lorvetro.tools;

import com.lorvetro.core.ChoiceOption;
import com.lorvetro.core.BitField;
import com.lorvetro.core.DoubleField;
import com.lorvetro.core.EepProfile;
import com.lorvetro.core.EnumField;
import com.lorvetro.core.FloatField;
import com.lorvetro.core.IntField;
import com.lorvetro.core.LongField;
import com.lorvetro.core.SensorRegistry;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ProfileLoader {
   /**
    * Loaded once in static initialisation and shared by every method; Properties.getProperty
    * returns null for a missing key, so an absent translation yields a null title or description.
    */
   private static Properties language = LanguageUtil.getLanguage();

   public static void loadProfiles() {
      try {
         File file;
         // The catalogue file depends on the global temperature-unit flag, so it must be set
         // before this method runs; the two files are expected to share one schema.
         if(LanguageUtil.fahrenheit) {
            file = new File("includes/eep_f.xml");
         } else {
            file = new File("includes/eep_c.xml");
         }

         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // External entities are never resolved
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder builder = factory.newDocumentBuilder();
         // A missing file or malformed XML throws here and is caught at the bottom, so no profile
         // at all is registered.
         Document document = builder.parse(file);
         document.getDocumentElement().normalize();
         NodeList versionNodes = document.getElementsByTagName("version");
         // item(0) is null when there is no version element, and the next line then throws into
         // the catch block before any profile is read.
         Element versionElement = (Element)versionNodes.item(0);
         // The three values are only read and passed on; the line still requires that each of the
         // three child elements exists.
         LanguageUtil.noop(versionElement.getElementsByTagName("versionstr").item(0).getTextContent(), versionElement.getElementsByTagName("subversionstr").item(0).getTextContent(), versionElement.getElementsByTagName("versionnr").item(0).getTextContent());
         NodeList translations = document.getElementsByTagName("translation");

         for(int i = 0; i < translations.getLength(); ++i) {
            Node translationNode;
            // Node type 1 is ELEMENT_NODE, which makes the cast on the next line valid.
            if((translationNode = translations.item(i)).getNodeType() == 1) {
               Element translation = (Element)translationNode;
               // getElementsByTagName searches all descendants and item(0) takes the first in
               // document order. A translation's own profile, title and description therefore must
               // come before any datafield or item that also has a description child.
               EepProfile profile = new EepProfile(translation.getElementsByTagName("profile").item(0).getTextContent(), translation.getElementsByTagName("title").item(0).getTextContent(), translation.getElementsByTagName("description").item(0).getTextContent());
               // The direction attribute is optional; when it is absent, setDirection is not
               // called and the profile keeps whatever default EepProfile holds.
               if(translation.hasAttribute("direction")) {
                  profile.setDirection(Integer.parseInt(translation.getAttribute("direction")));
               }

               NodeList multiMessages = translation.getElementsByTagName("multi_message");
               int multiMessageCount = multiMessages.getLength();
               // Cleared before the loop so that the profile holds only the multi_message entries
               // of this translation.
               profile.clearMultiMessages();

               for(int j = 0; j < multiMessages.getLength(); ++j) {
                  Node multiMessageNode;
                  if((multiMessageNode = multiMessages.item(j)).getNodeType() == 1) {
                     Element multiMessage = (Element)multiMessageNode;
                     // Id, offset and size are parsed as decimal ints; a missing child or
                     // non-numeric text throws and aborts the whole load.
                     profile.addMultiMessage(Integer.parseInt(multiMessage.getElementsByTagName("multi_message_id").item(0).getTextContent()), Integer.parseInt(multiMessage.getElementsByTagName("multi_message_offset").item(0).getTextContent()), Integer.parseInt(multiMessage.getElementsByTagName("multi_message_size").item(0).getTextContent()));
                  }
               }

               NodeList dataFields = translation.getElementsByTagName("datafield");

               for(int j = 0; j < dataFields.getLength(); ++j) {
                  Node fieldNode;
                  if((fieldNode = dataFields.item(j)).getNodeType() == 1) {
                     Element field = (Element)fieldNode;
                     int fieldId = Integer.parseInt(field.getElementsByTagName("id").item(0).getTextContent());
                     // The type number picks the field class: 0 bit, 1 int, 2 float, 3 long, 4
                     // double, 5 enum. For example, a type of 2 builds a FloatField.
                     switch(Integer.parseInt(field.getElementsByTagName("type").item(0).getTextContent())) {
                     case 0:
                        BitField bitField;
                        (bitField = new BitField(fieldId, Integer.parseInt(field.getElementsByTagName("bitoffset").item(0).getTextContent()), 1, Integer.parseInt(field.getElementsByTagName("ObjectType").item(0).getTextContent()), field.getElementsByTagName("description").item(0).getTextContent())).setTextOn(field.getElementsByTagName("bvalue_text_on").item(0).getTextContent());
                        bitField.setTextOff(field.getElementsByTagName("bvalue_text_off").item(0).getTextContent());
                        profile.addField(bitField);
                        break;
                     case 1:
                        IntField intField;
                        (intField = new IntField(fieldId, Integer.parseInt(field.getElementsByTagName("bitoffset").item(0).getTextContent()), Integer.parseInt(field.getElementsByTagName("bitsize").item(0).getTextContent()), Integer.parseInt(field.getElementsByTagName("ObjectType").item(0).getTextContent()), field.getElementsByTagName("description").item(0).getTextContent())).setStartValue(Integer.parseInt(field.getElementsByTagName("startvalue").item(0).getTextContent()));
                        intField.setEndValue(Integer.parseInt(field.getElementsByTagName("endvalue").item(0).getTextContent()));
                        intField.setMin(Integer.parseInt(field.getElementsByTagName("min").item(0).getTextContent()));
                        intField.setMax(Integer.parseInt(field.getElementsByTagName("max").item(0).getTextContent()));
                        intField.setEngineeringUnits(Integer.parseInt(field.getElementsByTagName("EngineeringUnits").item(0).getTextContent()));
                        profile.addField(intField);
                        break;
                     case 2:
                        FloatField floatField;
                        (floatField = new FloatField(fieldId, Integer.parseInt(field.getElementsByTagName("bitoffset").item(0).getTextContent()), Integer.parseInt(field.getElementsByTagName("bitsize").item(0).getTextContent()), Integer.parseInt(field.getElementsByTagName("ObjectType").item(0).getTextContent()), field.getElementsByTagName("description").item(0).getTextContent())).setStartValue(Integer.parseInt(field.getElementsByTagName("startvalue").item(0).getTextContent()));
                        floatField.setEndValue(Integer.parseInt(field.getElementsByTagName("endvalue").item(0).getTextContent()));
                        floatField.setMin(Float.parseFloat(field.getElementsByTagName("min").item(0).getTextContent()));
                        floatField.setMax(Float.parseFloat(field.getElementsByTagName("max").item(0).getTextContent()));
                        floatField.setEngineeringUnits(Integer.parseInt(field.getElementsByTagName("EngineeringUnits").item(0).getTextContent()));
                        profile.addField(floatField);
                        break;
                     case 3:
                        LongField longField;
                        (longField = new LongField(fieldId, Integer.parseInt(field.getElementsByTagName("bitoffset").item(0).getTextContent()), Integer.parseInt(field.getElementsByTagName("bitsize").item(0).getTextContent()), Integer.parseInt(field.getElementsByTagName("ObjectType").item(0).getTextContent()), field.getElementsByTagName("description").item(0).getTextContent())).setStartValue(Long.parseLong(field.getElementsByTagName("startvalue").item(0).getTextContent()));
                        longField.setEndValue(Long.parseLong(field.getElementsByTagName("endvalue").item(0).getTextContent()));
                        longField.setMin(Long.parseLong(field.getElementsByTagName("min").item(0).getTextContent()));
                        longField.setMax(Long.parseLong(field.getElementsByTagName("max").item(0).getTextContent()));
                        longField.setEngineeringUnits(Integer.parseInt(field.getElementsByTagName("EngineeringUnits").item(0).getTextContent()));
                        profile.addField(longField);
                        break;
                     case 4:
                        DoubleField doubleField;
                        (doubleField = new DoubleField(fieldId, Integer.parseInt(field.getElementsByTagName("bitoffset").item(0).getTextContent()), Integer.parseInt(field.getElementsByTagName("bitsize").item(0).getTextContent()), Integer.parseInt(field.getElementsByTagName("ObjectType").item(0).getTextContent()), field.getElementsByTagName("description").item(0).getTextContent())).setStartValue(Long.parseLong(field.getElementsByTagName("startvalue").item(0).getTextContent()));
                        doubleField.setEndValue(Long.parseLong(field.getElementsByTagName("endvalue").item(0).getTextContent()));
                        doubleField.setMin(Double.parseDouble(field.getElementsByTagName("min").item(0).getTextContent()));
                        doubleField.setMax(Double.parseDouble(field.getElementsByTagName("max").item(0).getTextContent()));
                        doubleField.setEngineeringUnits(Integer.parseInt(field.getElementsByTagName("EngineeringUnits").item(0).getTextContent()));
                        profile.addField(doubleField);
                        break;
                     case 5:
                        // An enum field has no scaling values; its meaning is carried entirely by
                        // the choices added below.
                        EnumField enumField = new EnumField(fieldId, Integer.parseInt(field.getElementsByTagName("bitoffset").item(0).getTextContent()), Integer.parseInt(field.getElementsByTagName("bitsize").item(0).getTextContent()), Integer.parseInt(field.getElementsByTagName("ObjectType").item(0).getTextContent()), field.getElementsByTagName("description").item(0).getTextContent());
                        NodeList enums = field.getElementsByTagName("enum");

                        // Every item of every enum element under this datafield is appended in
                        // document order, so two enum blocks merge into one choice list.
                        for(int k = 0; k < enums.getLength(); ++k) {
                           Element enumElement = (Element)enums.item(k);
                           NodeList items = enumElement.getElementsByTagName("item");

                           for(int m = 0; m < items.getLength(); ++m) {
                              Element item = (Element)items.item(m);
                              // Each choice takes its index, its from and to bounds and its
                              // display text, each read from the item's first matching child.
                              ChoiceOption choice = new ChoiceOption(Integer.parseInt(item.getElementsByTagName("evalue_index").item(0).getTextContent()), Integer.parseInt(item.getElementsByTagName("evalue_from").item(0).getTextContent()), Integer.parseInt(item.getElementsByTagName("evalue_to").item(0).getTextContent()), item.getElementsByTagName("evalue_text").item(0).getTextContent());
                              enumField.addChoice(choice);
                           }
                        }

                        profile.addField(enumField);
                        break;
                     // Unknown type numbers are skipped without error; the profile is still
                     // registered, just without that field.
                     default:
                        break;
                     }
                  }
               }

               // The profile is registered only after all its fields parse. An exception midway
               // leaves this profile out, while earlier profiles remain registered.
               SensorRegistry.addProfile(profile);
            }
         }

         // These three generic profiles are added only when the whole XML loads without an
         // exception, and they always come after the catalogue profiles.
         SensorRegistry.addProfile(new EepProfile("4BS", language.getProperty("Profile.4BS.Func"), language.getProperty("Profile.4BS.Desc")));
         SensorRegistry.addProfile(new EepProfile("VLD", language.getProperty("Profile.VLD.Func"), language.getProperty("Profile.VLD.Desc")));
         SensorRegistry.addProfile(new EepProfile("MSC", language.getProperty("Profile.MSC.Func"), language.getProperty("Profile.MSC.Desc")));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Registers twelve fixed profiles with localised texts and then classifies the registry. The
    * fixed list does not depend on the XML catalogue.
    */
   public static void registerStandardProfiles() {
      SensorRegistry.addProfile(new EepProfile("F6-01-01", language.getProperty("Profile.F60101.Func"), language.getProperty("Profile.F60101.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-02-01", language.getProperty("Profile.F60201.Func"), language.getProperty("Profile.F60201.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-02-02", language.getProperty("Profile.F60202.Func"), language.getProperty("Profile.F60202.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-02-03", language.getProperty("Profile.F60203.Func"), language.getProperty("Profile.F60203.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-03-01", language.getProperty("Profile.F60301.Func"), language.getProperty("Profile.F60301.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-03-02", language.getProperty("Profile.F60302.Func"), language.getProperty("Profile.F60302.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-04-01", language.getProperty("Profile.F60401.Func"), language.getProperty("Profile.F60401.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-05-00", language.getProperty("Profile.F60500.Func"), language.getProperty("Profile.F60500.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-05-01", language.getProperty("Profile.F60501.Func"), language.getProperty("Profile.F60501.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-05-02", language.getProperty("Profile.F60502.Func"), language.getProperty("Profile.F60502.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-10-00", language.getProperty("Profile.F61000.Func"), language.getProperty("Profile.F61000.Desc")));
      SensorRegistry.addProfile(new EepProfile("D5-00-01", language.getProperty("Profile.D50001.Func"), language.getProperty("Profile.D50001.Desc")));
      // Called last so the classification covers every profile added above.
      SensorRegistry.classifyProfiles();
   }

   /**
    * Registers an alternative list of eight profiles, then classifies. Five IDs (F6-01-01,
    * F6-05-00, F6-05-01, F6-05-02 and D5-00-01) also appear in the standard list, so calling both
    * methods adds them twice.
    */
   public static void registerExtendedProfiles() {
      SensorRegistry.addProfile(new EepProfile("F6-01-01", language.getProperty("Profile.F60101.Func"), language.getProperty("Profile.F60101.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-02-04", language.getProperty("Profile.F60204.Func"), language.getProperty("Profile.F60204.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-04-02", language.getProperty("Profile.F60402.Func"), language.getProperty("Profile.F60402.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-05-00", language.getProperty("Profile.F60500.Func"), language.getProperty("Profile.F60500.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-05-01", language.getProperty("Profile.F60501.Func"), language.getProperty("Profile.F60501.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-05-02", language.getProperty("Profile.F60502.Func"), language.getProperty("Profile.F60502.Desc")));
      SensorRegistry.addProfile(new EepProfile("F6-10-01", language.getProperty("Profile.F61001.Func"), language.getProperty("Profile.F61001.Desc")));
      SensorRegistry.addProfile(new EepProfile("D5-00-01", language.getProperty("Profile.D50001.Func"), language.getProperty("Profile.D50001.Desc")));
      SensorRegistry.classifyProfiles();
   }
}
