{
  "Directories": [{"DirName": "Shimmer"}],
  "Shimmer": [
    {"DirName": "Gold", "ZipName": "Gold.zip", "Smallpreview": "small.jpg"},
    {"DirName": "Blue Glitter", "ZipName": "Blue Glitter.zip", "Smallpreview": "small.jpg"}
  ],
  "Backgrounds": [],
  "Textures": [],
  "Patterns": [],
  "Gradiants": [],
  "Sticker": [],
  "ABC": [],
  "Overlay": []
}
