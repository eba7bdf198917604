{
  "AppDataSuccess": "1",
  "TodayTrandingSuccess": "1",
  "AppMaster": [
    {"AMID": "1", "DAID": "1", "PackageName": "com.example.glitter", "AppName": "Glitter Cam", "IconPath": "icons/1.png", "FullScreenPath": "full/1.png", "Category": "Photo", "Status": "1"},
    {"AMID": "2", "DAID": "1", "PackageName": "com.example.frames", "AppName": "Frames", "IconPath": "icons/2.png", "FullScreenPath": "full/2.png", "Category": "Photo", "Status": "1"}
  ],
  "TodayTrandingMaster": [
    {"TTID": "1", "AMID": "2"}
  ]
}
